/*
 * Holds the fixed values shared by a fiscal-register protocol layer: two framing bytes,
 * four-character text codes whose names read as commands, small field defaults and width limits,
 * status words, and a table of user messages keyed by error code in Russian and Ukrainian.
 * Everything lives in one stateless singleton, so other code reads these members directly and
 * nothing here sends or parses data. Text becomes bytes through the CP866 charset declared here.
 * The prebuilt status byte arrays and the framed ready message are derived from that charset when
 * the object initializes, so the declaration order of those members matters.
 */
package com.brarilio.transport.controllers.fiscal.maria

import java.nio.charset.Charset

/**
 * The const members are inlined into callers at compile time, so reading them does not initialize
 * the object. The first read of charset, a byte array or errors runs the initializer under the JVM
 * class-initialization lock. That initializer builds every non-const member once, in declaration
 * order.
 */
object MariaProtocol {
    /**
     * 0xFD is out of range for a signed Kotlin Byte, so toByte() wraps it to -3. Any comparison
     * against a received byte sees -3.
     */
    const val START: Byte = 0xFD.toByte()
    /**
     * The closing byte wraps the same way, so 0xFE becomes -2. STATE_READY_MSG below shows the
     * framing order: START first, END last.
     */
    const val END: Byte = 0xFE.toByte()
    /**
     * Every text code in this object, from here down to CHANGE_CRC_CHECK_STATE, is exactly four
     * characters. That matches the SOFTCOMMAN message in errors, which says the first four
     * characters of a data block are checked against the accepted commands.
     */
    const val FISC_SELL = "FISC"
    const val FISC_RETURN = "BFIS"
    const val FISC_TGCD = "TGCD"
    const val FISC_ACLD = "ACLD"

    /**
     * The SOFTUPAS message text in errors names this same UPAS code as the required cashier
     * registration. Changing the value here leaves that message text naming the old code.
     */
    const val REG_CASHIER = "UPAS"
    /**
     * The Cyrillic operation words are turned into bytes only through charset. CP866 is a
     * single-byte charset, and String.toByteArray replaces any character it cannot map instead of
     * throwing.
     */
    const val SST_OPERATION_TYPE_SELL = "ПЛАТІЖ"
    /**
     * This word is ten characters long, against six for SST_OPERATION_TYPE_SELL, so the two
     * operation words do not share a width.
     */
    const val SST_OPERATION_TYPE_RETURN = "ПОВЕРНЕННЯ"
    /**
     * These are thirteen spaces, not an empty string, so a blank discount name still has a length
     * of thirteen. Trimming it would drop that length to zero.
     */
    const val DISCOUNT_NO_NAME = "             "
    /**
     * The CRC flags are the strings "0" and "1", not numbers or booleans. By name they pair with
     * CHANGE_CRC_CHECK_STATE below.
     */
    const val CRC_CHECH_DISABLED = "0"
    const val CRC_CHECH_ENABLED = "1"
    /**
     * These are eight Cyrillic letters in alphabetical order. Nothing in this object indexes into
     * the string, so how a position maps to a group is decided outside it.
     */
    const val GROUP_NAME = "АБВГДЕЖЗ"
    /**
     * This is a plain Int limit that nothing in this object applies or enforces.
     */
    const val MAX_MAIN_PART_LEN = 12
    /**
     * Both tax selectors are Int values, unlike the string flags around them. They must be turned
     * into text before they can be joined into a string message.
     */
    const val TAX_NDS20_EXCISE5 = 6
    const val TAX_NDS0_EXCISE5 = 5
    /**
     * The divisibility flags may read the opposite way to what a boolean suggests: NON_DIVISIBLE
     * is "1" and DIVISIBLE is "0". A mapping such as if (divisible) "1" else "0" would therefore
     * produce NON_DIVISIBLE for a divisible item.
     */
    const val NON_DIVISIBLE = "1"
    const val DIVISIBLE = "0"
    const val ROUND_SCHEME_SIGN = "0"

    /**
     * This code is named as a pair with CLOSE_NON_FISCAL. Nothing in this object enforces any
     * order between the two.
     */
    const val OPEN_NON_FISCAL = "DBEG"
    const val CLOSE_NON_FISCAL = "PRTX"
    const val OPEN_RECEIPT = "PREP"
    /**
     * CLOSE_RECEIPT and CLOSE_RECEIPT_NEW differ only in letter case, "COMP" against "comp". Any
     * upper- or lower-casing of one turns it into the other.
     */
    const val CLOSE_RECEIPT = "COMP"
    const val CLOSE_RECEIPT_NEW = "comp"
    /**
     * The payment selectors are two-digit strings with a leading zero. Turning "01" into the Int 1
     * and back gives "1", which no longer matches.
     */
    const val CLOSE_RECEIPT_PAYMENT_CASH = "00"
    const val CLOSE_RECEIPT_PAYMENT_CARD = "01"
    const val OPEN_CASH_DRAWER = "KASS"
    /**
     * OPEN_CASH_SHIFT "nrep" and PRINT_Z "NREP" also differ only in case, so the same care applies
     * as for the two close-receipt codes.
     */
    const val OPEN_CASH_SHIFT = "nrep"
    const val CASH_IO = "CAIO"
    const val CANCEL_RECEIPT = "CANC"
    const val ADD_LINE = "TEXT"
    const val CLEAR_DATA = "CTXT"

    /**
     * The two report codes differ only in their first letter, ZREP and NREP, so a one-letter slip
     * swaps one for the other.
     */
    const val PRINT_X = "ZREP"
    const val PRINT_Z = "NREP"

    /**
     * PSDt, and GET_STATUS's CONf below, mix upper and lower case inside one code. The case is
     * part of the value and must not be normalized.
     */
    const val SET_SST_DATA = "PSDt"
    const val GET_DB_ITEM = "ARTD"
    const val GET_TAXES = "CNAL"

    const val GET_STATUS = "CONf"
    const val SET_TIME = "CTIM"
    const val GET_DATE = "GETD"
    const val PERIODIC_FULL = "FIRP"
    const val PERIODIC_SHORT = "IREP"

    /**
     * This is ten zero characters rather than a single "0", so its length stays ten wherever it is
     * placed.
     */
    const val NO_PAYMENT = "0000000000"
    /**
     * This is six zero characters, four shorter than NO_PAYMENT. The two zero fillers are not
     * interchangeable because their lengths differ.
     */
    const val NOT_USING_THIS_TAX = "000000"
    /**
     * These are three text-width limits: 30 before the fiscal part, 21 after it, and 43 for a
     * general line. For example, a 25-character line fits the pre-fiscal limit but not the
     * post-fiscal one. All three are plain Int values that nothing in this object applies.
     */
    const val MAX_TEXT_PRE_FISCAL_LINE_SIZE = 30
    const val MAX_TEXT_POST_FISCAL_LINE_SIZE = 21
    const val MAX_TEXT_LINE_SIZE = 43
    /**
     * This is ten characters, the same length as NO_PAYMENT. As a compile-time constant, its value
     * is copied into every caller at build time.
     */
    const val DEFAULT_PASSWORD = "1111111111"

    /**
     * NLPR and CSIN are the last four-character codes. CHANGE_CRC_CHECK_STATE is the code whose
     * name goes with the CRC_CHECH flag strings above.
     */
    const val SET_DOUBLE_TAXES = "NLPR"
    const val CHANGE_CRC_CHECK_STATE = "CSIN"
    /**
     * The state words run from three to five characters (WRK, PRN, WAIT, DONE, READY), so matching
     * them cannot rely on a single fixed length.
     */
    const val STATE_WRK = "WRK"
    const val STATE_PRN = "PRN"
    const val STATE_WAIT = "WAIT"
    const val STATE_DONE = "DONE"
    const val STATE_READY = "READY"

    /**
     * Charset.forName throws UnsupportedCharsetException if the running JVM lacks CP866. Because
     * this runs in the object initializer, the first read of any non-const member would then fail
     * with ExceptionInInitializerError, and later reads would fail with NoClassDefFoundError.
     */
    val charset: Charset = Charset.forName("CP866")

    /**
     * These arrays must stay below charset. Object properties initialize in declaration order, and
     * charset is still null until its line runs, so moving them above it would make toByteArray
     * throw during initialization. In CP866 each ASCII letter becomes one byte equal to its ASCII
     * code, so this array is three bytes.
     */
    val STATE_WRK_BYTES = "WRK".toByteArray(charset)
    /**
     * Each array is built from its own literal, not from the matching STATE_ string constant
     * above. Editing one leaves the other unchanged.
     */
    val STATE_PRN_BYTES = "PRN".toByteArray(charset)
    val STATE_WAIT_BYTES = "WAIT".toByteArray(charset)
    val STATE_DONE_BYTES = "DONE".toByteArray(charset)
    /**
     * Arrays are mutable, and each val hands the same instance to every reader. A caller that
     * writes into one changes it for all later users.
     */
    val STATE_READY_BYTES = "READY".toByteArray(charset)
    /**
     * The spread operator copies the five READY bytes between the frame markers, giving seven
     * bytes: -3, then 82, 69, 65, 68, 89, then -2. This depends on STATE_READY_BYTES being
     * declared above it, since START and END are inlined constants. Comparing a received reply
     * with this array needs contentEquals, because == on arrays compares identity.
     */
    val STATE_READY_MSG = byteArrayOf(START, *STATE_READY_BYTES, END)

    /**
     * Each key maps to a two-entry map keyed "ru" and "ua", and lookups must use those exact
     * strings. Any other language key, or a code not listed such as MEM_ERROR_CODE_09, gives null,
     * so both lookup levels can return null. Keys are case-sensitive, as in the SOFTp group with
     * its lower-case p. mapOf keeps insertion order and, on a repeated key, keeps only the last
     * value; each key appears here once. Some codes share identical texts, such as HARDLCD and
     * HARDEXTDISP, or SOFTp7816 and SOFTpSAMINT.
     */
    val errors = mapOf(
        "HARDPAPER" to mapOf(
            "ru" to "Вставьте чековую ленту и попробуйте ещё раз",
            "ua" to "Вставте чекову стрічку та спробуйте ще раз"
        ),
        "HARDSENSOR" to mapOf(
            "ru" to "Дайте время охладиться ФР и попробуйте ещё раз",
            "ua" to "Дайте час охолодитися ФР та спробуйте ще раз"
        ),
        "HARDPOINT" to mapOf(
            "ru" to "Закройте крышку принтера и попробуйте ещё раз",
            "ua" to "Закрийте кришку принтера та спробуйте ще раз"
        ),
        "HARDTXD" to mapOf(
            "ru" to "Ошибки канала связи: контроль по четности. Попробуйте ещё раз, — если ошибка появится снова, обратитесь в сервисный центр.",
            "ua" to "Помилки каналу зв’язку: контроль парності. Спробуйте ще раз, — якщо помилка виникне знову, зверніться до сервісного центру."
        ),
        "HARDTIMER" to mapOf(
            "ru" to "Не удалось получить данные о времени. Перезагрузите ФР и попробуйте ещё раз.",
            "ua" to "Не вдалося отримати дані про час. Перезавантажте ФР та спробуйте ще раз."
        ),
        "HARDMEMORY" to mapOf(
            "ru" to "Обратитесь в сервисный центр для проверки данных в фискальной памяти",
            "ua" to "Зверніться до сервісного центру для перевірки даних у фіскальній пам’яті"
        ),
        "HARDLCD" to mapOf(
            "ru" to "Неисправность дисплея покупателя. Проверьте подключения дисплея кабелем к ФР.",
            "ua" to "Несправність дисплея покупця. Перевірте під’єднання дісплея кабелем до ФР."
        ),
        "HARDUCCLOW" to mapOf(
            "ru" to "Низкое напряжение питания. Проверьте блок питания или дождитесь стабилизации напряжения в заведении.",
            "ua" to "Низька напруга живлення. Перевірте блок живлення чи дочекайтесь стабілазції напруги у закладі."
        ),
        "HARDCUTTER" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу обрезчика чековой ленты",
            "ua" to "Зверніться до сервісного центру щодо обрізувача чекової стрічки"
        ),
        "HARDBADHSET" to mapOf(
            "ru" to "Применяемая команда управления периферийным оборудованием не соответствует настройкам этого оборудования",
            "ua" to "Команда управління периферійним обладнанням, що застосовується, не відповідає настройкам цього обладнання"
        ),
        "HARDEXTDISP" to mapOf(
            "ru" to "Неисправность дисплея покупателя. Проверьте подключения дисплея кабелем к ФР.",
            "ua" to "Несправність дисплея покупця. Перевірте під’єднання дісплея кабелем до ФР."
        ),
        "SHUTDOWN" to mapOf(
            "ru" to "ФР заблокирован по тех. причинам: неисправность часов, ФП или низкое напряжение",
            "ua" to "ФР заблоковано з тех. причин: несправність годинника, ФП чи низька напруга"
        ),
        "SOFTNEED" to mapOf(
            "ru" to "В кассе недостаточно денег. Чтобы проверить баланс, сделайте Х-отчёт.",
            "ua" to "У касі недостатньо грошей. Щоб перевірити баланс, зробіть Х-звіт."
        ),
        "SOFTBLOCK" to mapOf(
            "ru" to "После символа начала блока принято более 253 символа либо неверен контрольный символ <длина> блока",
            "ua" to "Після символу початку блоку прийнято понад 253 символи або невірний контрольний символ <довжина> блоку"
        ),
        "SOFTNREP" to mapOf(
            "ru" to "Превышена разрядность учётных регистров. Перезагрузите ФР, — если ошибка останется, то снимите Z-отчёт и попробуйте ещё раз.",
            "ua" to "Перевищено розрядність облікових регістрів. Перезавантажте ФР, — якщо помилка залишиться, то знімить Z-звіт та спробуйте ще раз."
        ),
        "SOFTSYSLOC" to mapOf(
            "ru" to "Для этой команды положение системного ключа \"ОТКЛЮЧЕН\" Недопустимое",
            "ua" to "Для цієї команди положення системного ключа \"ВИМКНЕНО\" Неприпустиме"
        ),
        "SOFTCOMMAN" to mapOf(
            "ru" to "Последовательность из первых 4-х символов блока данных не найдена среди допустимых команд",
            "ua" to "Послідовність з перших 4-х символів блоку даних не знайдено серед допустимих команд"
        ),
        "SOFTPROTOC" to mapOf(
            "ru" to "Не удалось закрыть предыдущий чек. Перезагрузите ФР, — если ошибка останется, то снимите Z-отчёт и попробуйте ещё раз.",
            "ua" to "Не вдалося закрити попередній чек. Перезавантажте ФР, — якщо помилка залишиться, то знімить Z-звіт та спробуйте ще раз."
        ),
        "SOFTZREPOR" to mapOf(
            "ru" to "Z-отчёт не сформирован из-за ошибок. Попробуйте ещё раз или обратитесь в сервисный центр.",
            "ua" to "Z-звіт не сформовано через помилки. Спробуйте ще раз чи зверніться до сервісного центра."
        ),
        "SOFTFMFULL" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу переполнения фискальной памяти Z-отчётами",
            "ua" to "Зверніться до сервісного центру щодо переповнення фіскальної пам’яті Z-звітами"
        ),
        "SOFTPARAM" to mapOf(
            "ru" to "Тип, количество или значение параметров команды ошибочно. Перезагрузите ФР и попробуйте ещё раз.",
            "ua" to "Тип, кількість чи значення параметрів команди хибні. Перезавантажте ФР та спробуйте ще раз."
        ),
        "SOFTUPAS" to mapOf(
            "ru" to "Требуется парольный вход и регистрация кассира/сервиса по \u2018UPAS\u2019/\u2019SPAS\u2019. Перезагрузите ФР и попробуйте ещё раз.",
            "ua" to "Потрібен парольний вхід та реєстрація касира/сервісу за \u2018UPAS\u2018/\u2018SPAS\u2018. Перезавантажте ФР та спробуйте ще раз."
        ),
        "SOFTCHECK" to mapOf(
            "ru" to "Параметры команды или их значения отличаются от расчётных или запрограммированных в ФП. Обратитесь в сервисный центр для настроек.",
            "ua" to "Параметри команди чи їх значення відрізняються від розрахункових чи запрограмованих у ФП. Зверніться до сервісного центру для налаштувань."
        ),
        "SOFTSLWORK" to mapOf(
            "ru" to "Для выполнения этой команды требуется положение системного ключа \"РАБОТА\"",
            "ua" to "Для виконання цієї команди потрібне положення системного ключа \"РОБОТА\""
        ),
        "SOFTSLPROG" to mapOf(
            "ru" to "Для выполнения этой команды требуется положение системного ключа \"ПРОГРАММИРОВАНИЕ\"",
            "ua" to "Для виконання цієї команди потрібне положення системного ключа \"ПРОГРАМУВАННЯ\""
        ),
        "SOFTSLZREP" to mapOf(
            "ru" to "Для выполнения этой команды требуется положение системного ключа \"X-ОТЧЁТ\"",
            "ua" to "Для виконання цієї команди потрібне положення системного ключа \"X-ЗВІТ\""
        ),
        "SOFTSLNREP" to mapOf(
            "ru" to "Для выполнения этой команды требуется положение системного ключа \"Z-ОТЧЁТ\"",
            "ua" to "Для виконання цієї команди потрібне положення системного ключа \"Z-ЗВІТ\""
        ),
        "SOFTREPL" to mapOf(
            "ru" to "Данные уже есть в ФП. Перезагрузите ФР и попробуйте ещё раз, — если ошибка повторится, обратитесь в поддержку.",
            "ua" to "Дані вже є у ФП. Перезавантажте ФР та спробуйте ще раз, — якщо помилка повториться, зверніться до підтримки."
        ),
        "SOFTREGIST" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу отсутствия данных в ФП",
            "ua" to "Зверніться до сервісного центру щодо відсутності даних у ФП"
        ),
        "SOFTOVER" to mapOf(
            "ru" to "Превышено максимальное количество строк; Переполнение учётных регистров; Отрицательное значение при корректировке остатка денег в кассе.",
            "ua" to "Перевищено максимальну кількість рядків; Переповнення облікових регістрів; Від’ємне значення під час коригування залишку грошей у касі."
        ),
        "SOFT24HOUR" to mapOf(
            "ru" to "Работа продолжается больше 24 часов. Снимите Z-отчёт и попробуйте ещё раз.",
            "ua" to "Робота триває понад 24 години. Зніміть Z-звіт та спробуйте ще раз."
        ),
        "SOFTDIFART" to mapOf(
            "ru" to "Выбрано ошибочный налог. Обратитесь в поддержку, чтобы проверить настройки налогов на ФР.",
            "ua" to "Вибрано хибний податок. Зверніться до підтримки, щоб перевірити налаштування податків на ФР."
        ),
        "SOFTBADART" to mapOf(
            "ru" to "Указан неверный номер артикула. Перезагрузите ФР и попробуйте ещё раз, — если ошибка повторится, обратитесь в поддержку.",
            "ua" to "Вказано хибний номер артикула. Перезавантажте ФР та спробуйте ще раз, — якщо помилка виникне знову, зверніться до підтримки."
        ),
        "SOFTCOPY" to mapOf(
            "ru" to "Следующее действие не будет выполнено из-за переполненого буфера копирования в 300 строк. Обратитесь в поддержку.",
            "ua" to "Наступна дія не буде виконана через переповнений буфер копіювання понад 300 рядків. Зверніться до підтримки."
        ),
        "SOFTOVART" to mapOf(
            "ru" to "Превышено 200 максимальных команд по этому чеку. Попробуйте ещё раз, — если ошибка повторится, обратитесь в поддержку.",
            "ua" to "Перевищено 200 максимальних команд за цим чеком. Спробуйте ще раз, — якщо помилка виникне знову, зверніться до підтримки."
        ),
        "SOFTBADDISC" to mapOf(
            "ru" to "Сума скидки больше суммы товара. Попробуйте ещё раз, — если ошибка повторится, обратитесь в поддержку.",
            "ua" to "Сума знижки більша за суму товару. Спробуйте ще раз, — якщо помилка виникне знову, зверніть до підтримки."
        ),
        "SOFTBADCS" to mapOf(
            "ru" to "Расхождение между рассчитанной и принятой суммами. Попробуйте ещё раз.",
            "ua" to "Розбіжність між обчисленою та прийнятою сумами. Спробуйте ще раз."
        ),
        "SOFTARTMODE" to mapOf(
            "ru" to "Режим таблицы «Использование запрограммированных». Попробуйте снять Z-отчёт, — если ошибка появится снова, обратитесь в поддержку для регистрации новых таблиц.",
            "ua" to "Режим таблиці «Використання запрограмованих». Спробуйте зняти Z-звіт, — якщо помилка виникне знову, зверніть до підтримки для реєстрації нових таблиць."
        ),
        "SOFTTHPAS" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу неверного пароля к функции технологического пролива",
            "ua" to "Зверніться до сервісного центру щодо некоректного пароля до функції технологічної проливу"
        ),
        "SOFTPAPER" to mapOf(
            "ru" to "Скоро закончится бумага. Вставьте новую чековую ленту и попробуйте ещё раз.",
            "ua" to "Незабаром закінчиться папір. Вставте нову чекову стрічку та спробуйте ще раз."
        ),
        "SOFTTXTOUT" to mapOf(
            "ru" to "Не удалось напечатать символ в течение 2-х секунд. Перезагрузите ФР и попробуйте ещё раз.",
            "ua" to "Не вдалося надрукувати символ протягом 2-х секунд. Перезавантажте ФР та спробуйте ще раз."
        ),
        "SOFTpDATSIZE" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу превышения объёма данных",
            "ua" to "Зверніться до сервісного центру щодо перевищення обсягу даних"
        ),
        "SOFTpMODEM" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу неработающего модема",
            "ua" to "Зверніться до сервісного центру щодо несправного модема"
        ),
        "SOFTpOVER72H" to mapOf(
            "ru" to "Прошло 72 часа после отправки чеков и отчётов в налоговую. Чтобы разблокировать РРО, подключите фискальный регистратор LAN-кабелем к роутеру или обратитесь в сервисный центр.",
            "ua" to "Минуло 72 години після надсилання чеків та звітів до податкової. Щоб розблокувати РРО, під\u2018єднайте фіскальний реєстратор LAN-кабелем до роутера чи зверніться до сервісного центру."
        ),
        "SOFTpNRKSEF" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу отсутствия места на КСЕФ",
            "ua" to "Зверніться до сервісного центру щодо відсутності місця на КСЕФ"
        ),
        "SOFTpCORRDAT" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу проблем с данными на КСЕФ",
            "ua" to "Зверніться до сервісного центру щодо проблем з даними на КСЕФ"
        ),
        "SOFTpERKSEF" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу неисправности КСЕФ",
            "ua" to "Зверніться до сервісного центру щодо несправності КСЕФ"
        ),
        "SOFTpNODATA" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу отсутствия данных на КСЕФ",
            "ua" to "Зверніться до сервісного центру щодо відсутності даних на КСЕФ"
        ),
        "SOFTpPDNS" to mapOf(
            "ru" to "Предыдущие данные ещё не записаны на КСЕФ. Подождите несколько минут и попробуйте снова.",
            "ua" to "Попередні дані ще не записано на КСЕФ. Почекайте декілька хвилин та спробуйте ще раз."
        ),
        "SOFTpNPRSN" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу персонализации ФР",
            "ua" to "Зверніться до сервісного центру щодо персоналізації ФР"
        ),
        "SOFTp7816" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу ошибки модуля SAM",
            "ua" to "Зверніться до сервісного центру щодо помилки модуля SAM"
        ),
        "SOFTpIDDEV" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу другого ID_DEV в модуле SAM",
            "ua" to "Зверніться до сервісного центру щодо іншого ID_DEV в модулі SAM"
        ),
        "SOFTpSAMINT" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу ошибки модуля SAM",
            "ua" to "Зверніться до сервісного центру щодо помилки модуля SAM"
        ),
        "SOFTpSYSTEM" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу ошибки хранения информации в ФП",
            "ua" to "Зверніться до сервісного центру щодо помилки зберігання інформації в ФП"
        ),
        "MEM_ERROR_CODE_01" to mapOf(
            "ru" to "Ошибка записи в ФП. Попробуйте ещё раз, — если ошибка повторится, обратитесь в сервисный центр.",
            "ua" to "Помилка запису у ФП. Спробуйте ще раз, — якщо помилка виникне знову, зверніться до сервісного центру."
        ),
        "MEM_ERROR_CODE_02" to mapOf(
            "ru" to "Ошибка записи в ФП. Попробуйте ещё раз, — если ошибка повторится, обратитесь в сервисный центр.",
            "ua" to "Помилка запису у ФП. Спробуйте ще раз, — якщо помилка виникне знову, зверніться до сервісного центру."
        ),
        "MEM_ERROR_CODE_03" to mapOf(
            "ru" to "ФП уже содержит эти данные. Попробуйте ещё раз, — если ошибка повторится, обратитесь в сервисный центр.",
            "ua" to "ФП вже містить ці дані. Спробуйте ще раз, — якщо помилка виникне знову, зверніться до сервісного центру."
        ),
        "MEM_ERROR_CODE_04" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу ошибки контроллера FLASH",
            "ua" to "Зверніться до сервісного центру щодо помилка контролера FLASH"
        ),
        "MEM_ERROR_CODE_05" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу заводского номера в ФП",
            "ua" to "Зверніться до сервісного центру щодо заводського номера у ФП"
        ),
        "MEM_ERROR_CODE_06" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу записи о валюте учёта",
            "ua" to "Зверніться до сервісного центру щодо запису про валюту обліку"
        ),
        "MEM_ERROR_CODE_07" to mapOf(
            "ru" to "Номер текущего Z-отчёта больше, чем номер последнего Z-отчёта. Попробуйте снять Z-отчёт, если ошибка повторится, — обратитесь в сервисный центр.",
            "ua" to "Номер поточного Z-звіту більше за номер останнього Z-звіту. Спробуйте зняти Z-звіт, якщо помилка залишиться, — зверніться до сервісного центру."
        ),
        "MEM_ERROR_CODE_08" to mapOf(
            "ru" to "Номер текущего Z-отчёта больше, чем номер последнего Z-отчёта. Попробуйте снять Z-отчёт, если ошибка повторится, — обратитесь в сервисный центр.",
            "ua" to "Номер поточного Z-звіту більше за номер останнього Z-звіту. Спробуйте зняти Z-звіт, якщо помилка залишиться, — зверніться до сервісного центру."
        ),
        "MEM_ERROR_CODE_10" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу размещения записи о Z-отчёте",
            "ua" to "Зверніться до сервісного центру щодо розміщення запису про Z-звіт"
        ),
        "MEM_ERROR_CODE_11" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу размещения записи о налоге",
            "ua" to "Зверніться до сервісного центру щодо розміщення запису про податок"
        ),
        "MEM_ERROR_CODE_12" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу регистрации ФР",
            "ua" to "Зверніться до сервісного центру щодо реєстрації ФР"
        ),
        "MEM_ERROR_CODE_13" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу размещения записи о валюте учёта",
            "ua" to "Зверніться до сервісного центру щодо неправильного розміщення запису про валюту обліку"
        ),
        "MEM_ERROR_CODE_14" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу нарушения последовательности номеров Z-отчётов",
            "ua" to "Зверніться до сервісного центру щодо порушення послідовності номерів Z-звітів"
        ),
        "MEM_ERROR_CODE_19" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу превышения допустимого количества обнуления ОП",
            "ua" to "Зверніться до сервісного центру щодо перевищення допустимої кількості обнулення ОП"
        ),
        "MEM_ERROR_CODE_20" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу ошибочного размещения записи об обнулении ОП",
            "ua" to "Зверніться до сервісного центру щодо неправильного розміщення запису про обнулення ОП"
        ),
        "MEM_ERROR_CODE_21" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу ошибки фискальной памяти о регистрации",
            "ua" to "Зверніться до сервісного центру щодо помилки у фіскальній пам'яті про реєстрацію"
        ),
        "MEM_ERROR_CODE_22" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу сбоя налогов в фискальной памяти",
            "ua" to "Зверніться до сервісного центру щодо збою податків у фіскальній пам’яті"
        ),
        "MEM_ERROR_CODE_23" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу сбоя учета валюты в фискальной памяти",
            "ua" to "Зверніться до сервісного центру щодо збою обліку валюти у фіскальній пам’яті"
        ),
        "MEM_ERROR_CODE_25" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу сбоя дневных фискальных отчетах в фискальной памяти",
            "ua" to "Зверніться до сервісного центру щодо збою денних фіскальних звітів у фіскальній пам’яті"
        ),
        "MEM_ERROR_CODE_27" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу сбоя фискальных данных в ОП",
            "ua" to "Зверніться до сервісного центру щодо збою фіскальних даних в ОП"
        ),
        "MEM_ERROR_CODE_28" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу отсутствия регистрационных данных в ФП",
            "ua" to "Зверніться до сервісного центру щодо відсутності реєстраційних даних у ФП"
        ),
        "RTC_ERROR_CODE_01" to mapOf(
            "ru" to "Обратитесь в сервисный центр по поводу остановки часов",
            "ua" to "Зверніться до сервісного центру щодо зупинення годинника"
        ),
        "RTC_ERROR_CODE_02" to mapOf(
            "ru" to "Последний Z-отчёт создано с будущей датой. Дождитесь актуализации времени на ФР и попробуйте ещё раз.",
            "ua" to "Останній Z-звіт створено з майбутньою датою. Дочекайтесь актуализації часу на ФР та спробуйте ще раз."
        ),
        "RTC_ERROR_CODE_03" to mapOf(
            "ru" to "Закройте кассовую смену и настройте актуальную дату и время в параметрах устройства",
            "ua" to "Закрийте касову зміну та налаштуйте актуальні дату та час у параметрах пристрою"
        ),
        "RTC_ERROR_CODE_04" to mapOf(
            "ru" to "Закройте кассовую смену и настройте актуальную дату и время в параметрах устройства",
            "ua" to "Закрийте касову зміну та налаштуйте актуальні дату та час у параметрах пристрою"
        ),
        "RTC_ERROR_CODE_05" to mapOf(
            "ru" to "Обратитесь в серви\u0063ный центр с неисправностью часов или канала связи",
            "ua" to "Зверніться до сервісного центру щодо несправності годинника чи каналу зв’язку"
        )
    )
}
