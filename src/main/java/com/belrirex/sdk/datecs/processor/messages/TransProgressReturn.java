/*
 * Wraps one value from a fixed set of progress message kinds in a public, mutable holder that
 * callers read and set directly.
 */
package com.belrirex.sdk.datecs.processor.messages;

public class TransProgressReturn {
    /**
     * Constants keep their declaration order, so ordinal() values follow it, and inserting a
     * constant shifts the ordinals of every constant after it.
     */
    public enum ProgressMessageType{
        EMV2_MESSAGE_NA,
        EMV2_MESSAGE_IDLE,
        EMV2_MESSAGE_REMOVE_CARD,
        EMV2_MESSAGE_TRY_OTHER_INTERFACE,
        EMV2_MESSAGE_TRY_OTHER_CARD,
        EMV2_MESSAGE_INSERT_CARD,
        EMV2_MESSAGE_PROCESSING,
        EMV2_MESSAGE_SEE_PHONE,
        EMV2_MESSAGE_NOT_WORKING,
        EMV2_MESSAGE_DECLINED,
        EMV2_MESSAGE_ERROR_PROCESSING,
        EMV2_MESSAGE_ONLINE_AUTHORISATION,
        EMV2_MESSAGE_CARD_COLLISION,
        EMV2_MESSAGE_PRESENT_CARD,
        EMV2_MESSAGE_CARD_READ_OK_REMOVE,
        EMV2_MESSAGE_PRESENT_CARD_AGAIN,
        EMV2_MESSAGE_PLEASE_ENTER_PIN,
        EMV2_MESSAGE_MAKE_SELECTION,
        EMV2_MESSAGE_CLEAR_DISPLAY,
        EMV2_MESSAGE_SIGN_APPROVED
    }

    public ProgressMessageType progressMessageType;

    /**
     * Leaves progressMessageType null, so callers must set the field before reading it.
     */
    public TransProgressReturn()
    {

    }

    public TransProgressReturn(ProgressMessageType progressMessageType)
    {
        this.progressMessageType = progressMessageType;
    }
}
