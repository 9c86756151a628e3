/*
 * Wraps the printer binder so callers bind and dispose hardware connections through one object.
 */
package com.brarilio.util.hardwarebinders

import android.content.Context

class HardwareBinder(context: Context) {
	
	val sunMiPrinterBinder = SunMiPrinterBinder(context)
	
	fun bind(){
		sunMiPrinterBinder.bind()
	}
	
	fun dispose(){
		sunMiPrinterBinder.unbind()
	}
	
}
