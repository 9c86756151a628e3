package com.belrirex.api;

import com.elrora.sdk.msg.Message;
import com.elrora.sdk.msg.SimpleField;
import com.elrora.sdk.msg.encap.VariableLength;
import com.elrora.sdk.msg.format.FormatBCD;

/**
 * One entry of the Scripts field of the issuer script request: the script bytes behind a two-byte
 * length, given as hex.
 */
public class EmvScriptData extends Message {
    public static final int MAX_LENGTH = 512;

    private static EmvScriptData template = new EmvScriptData(MAX_LENGTH);

    static {
        template.addField(new SimpleField("Script Data", new FormatBCD(), new VariableLength(MAX_LENGTH / 2, 2, true, "ISO-8859-1")));
    }

    public EmvScriptData() {
        super(template);
    }

    private EmvScriptData(int size) {
        super(size);
    }
}
