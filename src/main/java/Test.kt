/*
 * Connects to the pinpad with a five-second timeout, runs one payment through Verifone, prints the
 * result, then closes.
 */
import controller.Payment
import controller.Verifone

fun main(){
    val pinpad = Pinpad(1)
    if(!pinpad.connect(5000)) {
        println("Cannot connect")
        return
    }
    val verifone= Verifone(1, 980)
    val payment= Payment(100, 0, "1")
    var res=verifone.pay(pinpad,payment)
    println(res)
    pinpad.close()
}
