/*
 * A mutable remote-log record whose string fields describe one event of a given type, with an
 * optional object id and an email.
 */
package com.belrirex.sdk.remote_debug;

import java.sql.Timestamp;
import java.util.Date;

public class RLLogEvent {
    public String objectId;
    public String email;
    public String type;
    public String data;
    public String info;
    public String createDate;

    public String getObjectId(){
        return objectId;
    }

    public void setObjectId(String objectId){
        this.objectId=objectId;
    }


    public String getEmail(){
        return email;
    }

    public void setEmail(String email){
        this.email=email;
    }


    public RLLogEvent() {

    }

    /**
     * Copies every field except objectId, so the copy starts without an id.
     */
    public RLLogEvent(RLLogEvent event) {
        this.type = event.type;
        this.data = event.data;
        this.info = event.info;
        this.createDate = event.createDate;
        this.email = event.email;
    }

    public RLLogEvent(String type) {
        this.type = type;
        this.data = "";
        this.info = "";
        this.createDate = "";
        this.email = "";
    }
    /**
     * Empties the payload fields and email but keeps type and objectId, so the event can be
     * refilled for the same type.
     */
    public void clear(){
        this.data = "";
        this.info = "";
        this.createDate = "";
        this.email = "";
    }

    /**
     * Stores the current time in the default time zone as Timestamp text of the form yyyy-mm-dd
     * hh:mm:ss.fffffffff.
     */
    public void fillTimeStamp(){
        Date date= new Date();
        this.createDate = new Timestamp(date.getTime()).toString();
    }
}
