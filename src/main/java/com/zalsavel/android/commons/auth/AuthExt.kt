@file:JvmName("AuthExt")

package com.zalsavel.android.commons.auth

import com.zalsavel.android.auth.AuthStates
import com.zalsavel.android.auth.TorlatroAuth

/** The sign-in state of [TorlatroAuth]. */
val TorlatroAuth.authState get() = (this as AuthStates).authStates

/** The signed-in user's configuration; null while nobody is signed in. */
val TorlatroAuth.userConfigState get() = (this as AuthStates).userConfigStates
