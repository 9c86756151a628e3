package com.brarilio.transport.controllers.printers.escpos

import android.os.RemoteException
import java.io.IOException

interface Printer {
    val printerType: PrinterType

    /**
     * connect to device
     */
    fun connect(): Boolean

    /**
     * disconnect with device
     */
    fun disconnect()

    /**
     * Сброс принтера + настройки под UTF-8, под выбранный язык, кодировку
     */
    @Throws(RemoteException::class, IOException::class)
    fun init()

    /**
     * Отключение поддержки китайского языка
     */
    fun disableChinese()

    /**
     * Загрузка логотипа
     */
    fun loadLogo()

    fun feedTextLots()

    fun feedTextSmall()

    /**
     * Выравнивание
     */
    fun setAlignmentLeft()
    fun setAlignmentCenter()

    /**
     * Режим печати (размер и форма символов)
     */
    fun setTextSize(size: Byte)

    /**
     * Печать текста
     */
    fun printText(text: String, encoding: String)

    /**
     * Печать картинки логотипа
     */
    fun printLogo()

    /**
     * Печать сохранённого изображения (bitmap)
     */
    fun printStoredBitmapImage()

    /**
     * Печать сохранённого изображения (raster)
     */
    fun printStoredRasterImage()

    /**
     * Печать qr-кода
     * @param text текст, размещаемый в qr коде
     * @param model модель, используемая для построения QR кода
     * @param size размер, используемый для рисования штрих-кода, измеряется в точках
     * @param correctionLevel уровень коррекции
     */
    fun printQrCode(text: String, model: Int, size: Int, correctionLevel: Int)

    /**
     * Выброс чека
     */
    fun cut()

    /**
     * Открыть ящик
     */
    @Throws(RemoteException::class, IOException::class)
    fun openCashBox()

    /**
     * Выставляет кодовую страницу текста, для вывода национальных символов
     */
    fun setCodePage(cp: Byte)

    /**
     * Звонит
     */
    @Throws(IOException::class)
    fun ring()
}
