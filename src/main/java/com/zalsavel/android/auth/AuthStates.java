package com.zalsavel.android.auth;

import com.zalsavel.android.auth.model.UserConfig;
import com.zalsavel.android.commons.state.State;

/**
 * The observable states of the auth library. Values may be null (no user config while signed
 * out); observers choose whether they take them as nullable.
 */
public interface AuthStates {
    State<AuthState> getAuthStates();

    State<UserConfig> getUserConfigStates();
}
