/*
 * Contract for one operation run against a pinpad, yielding a typed result.
 */
package usecases

import communication.IPinpad
import java.io.IOException

interface IUseCase<T> {
    @Throws(IOException::class)
    fun run(pinpad: IPinpad): T
}
