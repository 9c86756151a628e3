/*
 * Fetches terminal information by writing the request to the pinpad and then reading the reply.
 */
package usecases.information

import communication.IPinpad
import communication.confirmations.readTerminalInfoResult
import communication.confirmations.writeGetTerminalInfo
import java.io.IOException
import usecases.IUseCase

object GetInfoUseCase : IUseCase<TerminalInfo> {

    @Throws(IOException::class)
    override fun run(pinpad: IPinpad): TerminalInfo {
        pinpad.writeGetTerminalInfo()
        // Reads back the reply to the request just written, so this must follow the write.
        return pinpad.readTerminalInfoResult()
    }
}
