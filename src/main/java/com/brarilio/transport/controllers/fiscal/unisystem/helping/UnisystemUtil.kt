/*
 * Supplies fixed lookup data for the fiscal-device code: a numeric password constant, an ordered
 * list of payment-terminal field descriptors, Russian and Ukrainian texts for NAK error codes 1
 * through 8, and a set of table descriptors. Each collection is built once, when the file's
 * top-level properties are first initialized, by filling an empty collection inside an apply
 * block, and nothing here changes it afterwards. The error texts are reachable only through
 * getErrorNacMap, while getErrorTable always returns an empty map, so any lookup in it yields
 * null.
 */
package com.brarilio.transport.controllers.fiscal.unisystem.helping

/**
 * Being a const val, the value is inlined at each use site, so changing it means recompiling every
 * caller.
 */
const val SYSTEM_PASSWORD = 36963

/**
 * An ArrayList keeps insertion order, so callers that walk this list see the fields in exactly the
 * order added below. "rrn" is the only entry whose second argument is 0, where every other entry
 * has 1.
 */
internal val payTerminalFields: List<PayTerminalField> = arrayListOf<PayTerminalField>().apply {
    add(PayTerminalField("rrn", 0, 8))
    add(PayTerminalField("paymentSystemName", 1, 230))
    add(PayTerminalField("merchantId", 1, 16))
    add(PayTerminalField("terminalId", 1, 16))
    add(PayTerminalField("operationType", 1, 16))
    add(PayTerminalField("pan", 1, 16))
    add(PayTerminalField("authCode", 1, 16))
}

// NAK error code -> language ("ru"/"ua") -> message
private val errorNacMap = hashMapOf<Int, HashMap<String, String>>().apply {
    // Each code maps to its own inner HashMap keyed "ru" and "ua". A lookup with any other
    // language key returns null, as does a code outside 1..8.
    put(
        1,
        hashMapOf(
            Pair(
                "ru",
                "Нет возможности запустить команду. Перезагрузите ФР и попробуйте ещё раз, — если ошибка повторится, обратитесь в поддержку."
            ), Pair(
                "ua",
                "Немає можливості запустити команду. Перезавантажте ФР та спробуйте ще раз, — якщо помилка виникне знову, зверніться до підтримки."
            )
        )
    )
    put(
        2,
        hashMapOf(
            Pair(
                "ru",
                "Невозможно обработать команду. Перезагрузите ФР и попробуйте ещё раз, — если ошибка повторится, обратитесь в поддержку."
            ), Pair(
                "ua",
                "Неможливо обробити команду. Перезавантажте ФР та спробуйте ще раз, — якщо помилка виникне знову, зверніться до підтримки."
            )
        )
    )

    put(
        3,
        hashMapOf(
            Pair(
                "ru",
                "Код команды отсутствует. Перезагрузите ФР и попробуйте ещё раз, — если ошибка повторится, обратитесь в поддержку."
            ), Pair(
                "ua",
                "Код команди відсутній. Перезавантажте ФР та спробуйте ще раз, — якщо помилка виникне знову, зверніться до підтримки."
            )
        )
    )

    put(
        4,
        hashMapOf(
            Pair(
                "ru",
                "Много данных в команде. Перезагрузите ФР и попробуйте ещё раз, — если ошибка повторится, обратитесь в поддержку."
            ), Pair(
                "ua",
                "Багато даних в команді. Перезавантажте ФР та спробуйте ще раз, — якщо помилка виникне знову, зверніться до підтримки."
            )
        )
    )

    put(
        5,
        hashMapOf(
            Pair(
                "ru",
                "Недостаточно данных в команде. Перезагрузите ФР и попробуйте ещё раз, — если ошибка повторится, обратитесь в поддержку."
            ), Pair(
                "ua",
                "Недостатньо даних в команді. Перезавантажте ФР та спробуйте ще раз, — якщо помилка виникне знову, зверніться до підтримки."
            )
        )
    )

    put(
        6,
        hashMapOf(
            Pair(
                "ru",
                "Ошибка при приеме данных. Перезагрузите ФР и попробуйте ещё раз, — если ошибка повторится, обратитесь в поддержку."
            ), Pair(
                "ua",
                "Помилка при отриманні даних. Перезавантажте ФР та спробуйте ще раз, — якщо помилка виникне знову, зверніться до підтримки."
            )
        )
    )

    // The "ru" text writes й as и followed by a combining breve escape, so its characters differ
    // from the precomposed letter used in the other messages.
    put(
        7,
        hashMapOf(
            Pair(
                "ru",
                "Недопустимыи\u0306 идентификатор команды. Перезагрузите ФР и попробуйте ещё раз, — если ошибка повторится, обратитесь в поддержку."
            ), Pair(
                "ua",
                "Неприпустимий ідентифікатор команди. Перезавантажте ФР та спробуйте ще раз, — якщо помилка виникне знову, зверніться до підтримки."
            )
        )
    )

    put(
        8,
        hashMapOf(
            Pair(
                "ru",
                "Невозможно выполнить команду. Перезагрузите ФР и попробуйте ещё раз, — если ошибка повторится, обратитесь в поддержку."
            ), Pair(
                "ua",
                "Неможливо виконати команду. Перезавантажте ФР та спробуйте ще раз, — якщо помилка виникне знову, зверніться до підтримки."
            )
        )
    )
}

/**
 * A HashSet does not keep insertion order, so iteration over these descriptors can come out in any
 * order. Whether equal argument lists would collapse into one entry depends on TableSetting's
 * equals. The first arguments run through every value from -1 to 18, then skip to a sparse set up
 * to 47.
 */
internal val settingsList = hashSetOf<TableSetting>().apply {
    add(TableSetting(-1, 32, 1))
    add(TableSetting(0, 32, 1))
    add(TableSetting(1, 24, 64))
    add(TableSetting(2, 4, 16))
    add(TableSetting(3, 24, 8))
    add(TableSetting(4, 1, 1))
    add(TableSetting(5, 4, 1))
    add(TableSetting(6, 4, 2))
    add(TableSetting(7, 1, 2))
    add(TableSetting(8, 34, 36))
    add(TableSetting(9, 28, 8))
    add(TableSetting(10, 48, 10))
    add(TableSetting(11, 1, 1))
    add(TableSetting(12, 1, 10))
    add(TableSetting(13, 19, 8))
    add(TableSetting(14, 1, 1))
    add(TableSetting(15, 1, 1))
    add(TableSetting(16, 2, 1))
    add(TableSetting(17, 16, 1))
    add(TableSetting(18, 1, 7))
    add(TableSetting(22, 12, 1))
    add(TableSetting(26, 12, 1))
    add(TableSetting(29, 56, 1))
    add(TableSetting(30, 1, 1))
    add(TableSetting(33, 4, 1))
    add(TableSetting(34, 1, 1))
    add(TableSetting(36, 1, 8))
    add(TableSetting(38, 1, 2))
    add(TableSetting(39, 1, 1))
    add(TableSetting(40, 5, 1))
    add(TableSetting(44, 8, 1))
    add(TableSetting(46, 32, 12))
    add(TableSetting(47, 1, 1))
}

/**
 * Returns the private map itself, not a copy. The Map type stops callers from adding codes through
 * this reference, but the inner HashMaps stay mutable and are shared with every caller.
 */
fun getErrorNacMap(): Map<Int, HashMap<String, String>> = errorNacMap

/**
 * NAC1 error code -> language ("ru"/"ua") -> message. No device texts for these codes are known
 * here, so every code falls back to the general fiscal error message.
 */
fun getErrorTable(): Map<Int, HashMap<String, String>> = emptyMap()
