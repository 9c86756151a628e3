/*
 * Moves device configuration records between DeviceConfig values and the default Realm, where they
 * are stored as DeviceConfigE objects. Both methods initialise Realm with the given context, open
 * the default instance and close it in finally, so no Realm stays open after a call. Reads return
 * detached copies, and writes insert or update by type inside one transaction.
 */
package com.belrirex.sdk.database;

import android.content.Context;

import com.belrirex.sdk.database.objects.DeviceConfigE;
import com.belrirex.sdk.datatypes.DeviceConfig;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class RealmDataHelper {
    public static ArrayList<DeviceConfigE> retrieveDeviceConfigs(Context context)throws Exception{
        // getDefaultInstance needs Realm.init to have run first.
        Realm.init(context);
        Realm realm = Realm.getDefaultInstance();
        try {
        // Records whose type is null are left out.
        RealmResults resultSet = realm.where(DeviceConfigE.class).isNotNull("type").findAll();
        resultSet.size();
        // unmanaged copies of the stored configs
        List unmanagedList=realm.copyFromRealm(resultSet);
        // Because copyFromRealm detached them, the returned objects stay readable after
        // realm.close() in the finally block.
        return new ArrayList<>(unmanagedList);
        } finally {
            realm.close();
        }
    }
    public static void updateDeviceConfigs(Context context, final ArrayList<DeviceConfig> configs)throws Exception{
    	// An empty list returns without opening Realm. A null list throws NullPointerException
    	// here.
    	if(configs.size()<=0)
    		return;
        Realm.init(context);

        Realm realm = Realm.getDefaultInstance();
        try {
        // executeTransaction commits every change together, or cancels all of them if execute
        // throws.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
            	for(DeviceConfig conf:configs) {
                    RealmResults results =
                            realm.where(DeviceConfigE.class).equalTo("type", conf.getType()).findAll();
                    
                    // Matching is by type. No match creates an object, exactly one match is
                    // overwritten, and two or more matches are left unchanged.
                    if(results.size()==0) {
                    	// enabled is never written here, so a new object keeps the field's
                    	// default.
                    	DeviceConfigE configE = realm.createObject(DeviceConfigE.class); // Create a new object
        	        	configE.setType(conf.getType());
        	        	configE.setVersion(conf.getVersion());
        	        	configE.setData(conf.getData());
        	        	configE.setCheck(conf.getCheck());
        	        	configE.setCreated_date(conf.getCreated_date());
                    }else if(results.size()==1) {
                    	DeviceConfigE configE =(DeviceConfigE)results.get(0);
        	        	configE.setType(conf.getType());
        	        	configE.setVersion(conf.getVersion());
        	        	configE.setData(conf.getData());
        	        	configE.setCheck(conf.getCheck());
        	        	configE.setCreated_date(conf.getCreated_date());
                    }
                	
                }
            }
        });
        } finally {
            realm.close();
        }
    }
}
