/*
 * Runs a Z report on a pinpad as a singleton use case: start the report, then read its result.
 */
package usecases.zrep

import communication.IPinpad
import communication.confirmations.readZReportResult
import communication.confirmations.startZReport
import usecases.IUseCase

object ZReportUseCase : IUseCase<ZRepResult> {

    override fun run(pinpad: IPinpad): ZRepResult {
        pinpad.startZReport()
        return pinpad.readZReportResult()
    }
}
