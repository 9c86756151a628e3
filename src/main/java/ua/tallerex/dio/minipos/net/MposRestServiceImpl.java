/*
 * Implements MposRestService by passing each request straight to the Retrofit-generated
 * IMposService and turning executed calls into Result values. A 2xx reply becomes a success that
 * holds the parsed body. Any other HTTP status becomes an error with that status code, and an
 * IOException becomes an error with code 0. For error replies, the message is the user_message
 * from the body parsed as TransactionData, or the HTTP reason phrase when there is none.
 */
package ua.tallerex.dio.minipos.net;

import android.content.Context;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import ua.tallerex.dio.minipos.models.BindResponse;
import ua.tallerex.dio.minipos.models.TransactionData;
import ua.tallerex.dio.minipos.models.UpdatesResponse;

public class MposRestServiceImpl implements MposRestService {
    private final Context context;
    private final Retrofit retrofit;
    private final IMposService service;

    public MposRestServiceImpl(Context context, Retrofit retrofit, IMposService service) {
        this.context = context;
        this.retrofit = retrofit;
        this.service = service;
    }

    @Override
    public Call<BindResponse> bind(String sn) {
        return service.bind(sn);
    }

    @Override
    public Call<UpdatesResponse> versions(String sn, boolean production, String mposVersion, String applicationVersion,
                                          String firmwareVersion, String contactConfigurationVersion, String contactCAPKVersion,
                                          String contactlessConfigurationVersion, String contactlessCAPKVersion) {
        return service.versions(sn, production, mposVersion, applicationVersion, firmwareVersion, contactConfigurationVersion,
                contactCAPKVersion, contactlessConfigurationVersion, contactlessCAPKVersion);
    }

    @Override
    public Call<TransactionData> transaction(String sn, String emvData, String track2, String posEntryMode, String amountEncrypted,
                                             String purpose, String pinblock, String dukptKsn, String encryptedLocation) {
        return service.transaction(sn, emvData, track2, posEntryMode, amountEncrypted, purpose, pinblock, dukptKsn, encryptedLocation);
    }

    @Override
    public Call<TransactionData> reverse(String sn, String id) {
        return service.reverse(sn, id);
    }

    @Override
    public Result execute(Call<?> call) {
        try {
            // Blocks until a reply or an IOException arrives; a Retrofit Call can be executed only
            // once, so the same Call cannot be passed here twice.
            Response<?> response = call.execute();
            if (response.isSuccessful()) {
                // A successful reply may still carry a null body, and it still counts as a
                // success.
                return Result.success(response.body());
            }
            return Result.error(response.code(), errorMessage(response));
        } catch (IOException e) {
            // Code 0 marks a failure that happened before any HTTP status was received; the
            // message is the exception's own and may be null.
            return Result.error(0, e.getMessage());
        }
    }

    /** The service's user_message from an error body, else the HTTP reason. */
    private String errorMessage(Response<?> response) {
        ResponseBody body = response.errorBody();
        if (body != null) {
            try {
                // Uses whatever converter the Retrofit instance has for TransactionData; this
                // reads the error body, and any parse failure falls through to the reason phrase.
                TransactionData data = retrofit.<TransactionData>responseBodyConverter(TransactionData.class, new Annotation[0]).convert(body);
                if (data != null && data.getUser_message() != null) return data.getUser_message();
            } catch (Exception ignored) {
                // not a JSON body
            }
        }
        return response.message();
    }
}
