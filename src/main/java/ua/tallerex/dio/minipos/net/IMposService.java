/*
 * Declares the mPOS service's HTTP calls for Retrofit, which generates the implementation that
 * MposRestServiceImpl delegates to. Each method only builds a Call, and nothing is sent until that
 * Call is executed. The POST methods send their arguments as form fields, while versions sends
 * them as query parameters. In both cases Retrofit leaves out an argument that is null.
 */
package ua.tallerex.dio.minipos.net;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import ua.tallerex.dio.minipos.models.BindResponse;
import ua.tallerex.dio.minipos.models.TransactionData;
import ua.tallerex.dio.minipos.models.UpdatesResponse;

/** The mPOS service's REST endpoints (paths relative to the service base URL). */
public interface IMposService {
    /**
     * Sends only the serial number; the reply is parsed into BindResponse.
     */
    @FormUrlEncoded
    @POST("bind")
    Call<BindResponse> bind(@Field("sn") String sn);

    /**
     * The boolean production goes out as the text true or false; the reply is parsed into
     * UpdatesResponse.
     */
    @GET("versions")
    Call<UpdatesResponse> versions(@Query("sn") String sn,
                                   @Query("production") boolean production,
                                   @Query("mpos_version") String mposVersion,
                                   @Query("applicationVersion") String applicationVersion,
                                   @Query("firmwareVersion") String firmwareVersion,
                                   @Query("contactConfigurationVersion") String contactConfigurationVersion,
                                   @Query("contactCAPKVersion") String contactCAPKVersion,
                                   @Query("contactlessConfigurationVersion") String contactlessConfigurationVersion,
                                   @Query("contactlessCAPKVersion") String contactlessCAPKVersion);

    /**
     * Both transaction and reverse reply with TransactionData, and MposRestServiceImpl also reads
     * its user_message from error bodies.
     */
    @FormUrlEncoded
    @POST("transaction")
    Call<TransactionData> transaction(@Field("sn") String sn,
                                      @Field("emv_data") String emvData,
                                      @Field("track2") String track2,
                                      @Field("pos_entry_mode") String posEntryMode,
                                      @Field("amount_encrypted") String amountEncrypted,
                                      @Field("purpose") String purpose,
                                      @Field("pinblock") String pinblock,
                                      @Field("dukpt_ksn") String dukptKsn,
                                      @Field("location") String encryptedLocation);

    /**
     * Names the transaction to reverse by its id, together with the serial number.
     */
    @FormUrlEncoded
    @POST("reverse")
    Call<TransactionData> reverse(@Field("sn") String sn, @Field("id") String id);
}
