/*
 * A Firebase Realtime Database record for a debug report, where unknown stored keys are skipped on
 * read and the no-argument constructor serves deserialization.
 */
package com.belrirex.sdk.models;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;

@IgnoreExtraProperties
public class debugMessage {

  public String type;
  public String email;
  public String timestamp;
  public String app_ver;

  public HashMap<String, String> content;


  public debugMessage() {
  }

  public debugMessage(String type, String email, String appVersion) {
    this.type = type;
    this.email = email;
    app_ver = appVersion;
    content = new HashMap<>();
    // Unix time in whole seconds as a string, for example 1700000000123 ms becomes "1700000000".
    timestamp=Long.toString(System.currentTimeMillis()/1000);
  }

}
