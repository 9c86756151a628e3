/*
 * Sends diagnostic reports to the Firebase Realtime Database under ErrorReporter/messages.
 * getInstance lazily creates one shared instance and keeps the context from the first call. report
 * then builds a debugMessage from the type, the email UserHelper returns for that context and the
 * app's version name. It pushes the message as a new uniquely keyed child.
 */
package com.belrirex.sdk.helper;

import android.content.Context;

import com.belrirex.sdk.models.debugMessage;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class ErrorReporter {

    static ErrorReporter instance;

    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference myRef = database.getReference("ErrorReporter");

    private Context ctx;

    /**
     * Contexts passed on later calls are ignored; the instance keeps the first one.
     */
    public static ErrorReporter getInstance(Context ctx) throws Exception {

        if (instance == null) {
            instance = new ErrorReporter();
            instance.ctx = ctx;
        }
        return 	instance;
    }

    public void report(String type,String info) throws Exception {
        debugMessage message = new debugMessage(type,UserHelper.getEmail(ctx),ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
        message.content.put("info",info);
        myRef.child("messages").push().setValue(message);
    }

    public void  report(String type,HashMap<String, String> content) throws Exception {
        debugMessage message = new debugMessage(type,UserHelper.getEmail(ctx),ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
        // Replaces the content map whole, so unlike the other overload no info key is added.
        message.content = content;
        myRef.child("messages").push().setValue(message);
    }
}
