/*
 * Keeps building a request apart from running it. Each request method returns a Retrofit Call, and
 * execute runs that Call on the calling thread, turning its outcome into a Result instead of
 * throwing.
 */
package ua.tallerex.dio.minipos.net;

import retrofit2.Call;
import ua.tallerex.dio.minipos.models.BindResponse;
import ua.tallerex.dio.minipos.models.TransactionData;
import ua.tallerex.dio.minipos.models.UpdatesResponse;

public interface MposRestService {
    Call<BindResponse> bind(String sn);

    Call<UpdatesResponse> versions(String sn, boolean production, String mposVersion, String applicationVersion,
                                   String firmwareVersion, String contactConfigurationVersion, String contactCAPKVersion,
                                   String contactlessConfigurationVersion, String contactlessCAPKVersion);

    Call<TransactionData> transaction(String sn, String emvData, String track2, String posEntryMode, String amountEncrypted,
                                      String purpose, String pinblock, String dukptKsn, String encryptedLocation);

    /**
     * Takes the same sn as the other calls, plus the id of the transaction to reverse.
     */
    Call<TransactionData> reverse(String sn, String id);

    /** Runs the call on the calling thread. */
    Result execute(Call<?> call);
}
