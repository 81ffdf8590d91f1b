/*
 * Sends a key and host id as a JSON POST over HTTPS to a fixed license endpoint and returns the
 * string that the response stores under the license field. The connection trusts only the single
 * certificate embedded in CRT, because a keystore holding just that entry backs the trust manager
 * for this one connection. Non-200 replies are read for their message and turned into
 * VwCertificateException with code -3, -2 or the HTTP status, while setup and I/O failures are
 * wrapped with code -155. ReplaceString is a standalone substring-replacement helper that
 * getLicense does not call.
 */
package kr.co.evvitia.vtlicensemodule;

import android.util.JsonReader;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class VwCertificateBySoap {
    private static final String LICENSE_URL = "https://license.vendor.example/ws/get_license";
    /**
     * Type name given to CertificateFactory to parse CRT.
     */
    private static final String CERTIFICATE_TYPE = "x.509";
    /**
     * Alias of the only entry in the otherwise empty keystore, which makes CRT the sole trust
     * anchor for the request.
     */
    private static final String CERTIFICATE_ENTRY_ALIAS = "ca";
    /**
     * PEM certificate parsed again on every getLicense call. It is the only issuer the HTTPS
     * connection will accept.
     */
    private static final String CRT = "-----BEGIN CERTIFICATE-----\n" +
            "MIIGEzCCA/ugAwIBAgIQfVtRJrR2uhHbdBYLvFMNpzANBgkqhkiG9w0BAQwFADCB\n" +
            "iDELMAkGA1UEBhMCVVMxEzARBgNVBAgTCk5ldyBKZXJzZXkxFDASBgNVBAcTC0pl\n" +
            "cnNleSBDaXR5MR4wHAYDVQQKExVUaGUgVVNFUlRSVVNUIE5ldHdvcmsxLjAsBgNV\n" +
            "BAMTJVVTRVJUcnVzdCBSU0EgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwHhcNMTgx\n" +
            "MTAyMDAwMDAwWhcNMzAxMjMxMjM1OTU5WjCBjzELMAkGA1UEBhMCR0IxGzAZBgNV\n" +
            "BAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4GA1UEBxMHU2FsZm9yZDEYMBYGA1UE\n" +
            "ChMPU2VjdGlnbyBMaW1pdGVkMTcwNQYDVQQDEy5TZWN0aWdvIFJTQSBEb21haW4g\n" +
            "VmFsaWRhdGlvbiBTZWN1cmUgU2VydmVyIENBMIIBIjANBgkqhkiG9w0BAQEFAAOC\n" +
            "AQ8AMIIBCgKCAQEA1nMz1tc8INAA0hdFuNY+B6I/x0HuMjDJsGz99J/LEpgPLT+N\n" +
            "TQEMgg8Xf2Iu6bhIefsWg06t1zIlk7cHv7lQP6lMw0Aq6Tn/2YHKHxYyQdqAJrkj\n" +
            "eocgHuP/IJo8lURvh3UGkEC0MpMWCRAIIz7S3YcPb11RFGoKacVPAXJpz9OTTG0E\n" +
            "oKMbgn6xmrntxZ7FN3ifmgg0+1YuWMQJDgZkW7w33PGfKGioVrCSo1yfu4iYCBsk\n" +
            "Haswha6vsC6eep3BwEIc4gLw6uBK0u+QDrTBQBbwb4VCSmT3pDCg/r8uoydajotY\n" +
            "uK3DGReEY+1vVv2Dy2A0xHS+5p3b4eTlygxfFQIDAQABo4IBbjCCAWowHwYDVR0j\n" +
            "BBgwFoAUU3m/WqorSs9UgOHYm8Cd8rIDZsswHQYDVR0OBBYEFI2MXsRUrYrhd+mb\n" +
            "+ZsF4bgBjWHhMA4GA1UdDwEB/wQEAwIBhjASBgNVHRMBAf8ECDAGAQH/AgEAMB0G\n" +
            "A1UdJQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDAjAbBgNVHSAEFDASMAYGBFUdIAAw\n" +
            "CAYGZ4EMAQIBMFAGA1UdHwRJMEcwRaBDoEGGP2h0dHA6Ly9jcmwudXNlcnRydXN0\n" +
            "LmNvbS9VU0VSVHJ1c3RSU0FDZXJ0aWZpY2F0aW9uQXV0aG9yaXR5LmNybDB2Bggr\n" +
            "BgEFBQcBAQRqMGgwPwYIKwYBBQUHMAKGM2h0dHA6Ly9jcnQudXNlcnRydXN0LmNv\n" +
            "bS9VU0VSVHJ1c3RSU0FBZGRUcnVzdENBLmNydDAlBggrBgEFBQcwAYYZaHR0cDov\n" +
            "L29jc3AudXNlcnRydXN0LmNvbTANBgkqhkiG9w0BAQwFAAOCAgEAMr9hvQ5Iw0/H\n" +
            "ukdN+Jx4GQHcEx2Ab/zDcLRSmjEzmldS+zGea6TvVKqJjUAXaPgREHzSyrHxVYbH\n" +
            "7rM2kYb2OVG/Rr8PoLq0935JxCo2F57kaDl6r5ROVm+yezu/Coa9zcV3HAO4OLGi\n" +
            "H19+24rcRki2aArPsrW04jTkZ6k4Zgle0rj8nSg6F0AnwnJOKf0hPHzPE/uWLMUx\n" +
            "RP0T7dWbqWlod3zu4f+k+TY4CFM5ooQ0nBnzvg6s1SQ36yOoeNDT5++SR2RiOSLv\n" +
            "xvcRviKFxmZEJCaOEDKNyJOuB56DPi/Z+fVGjmO+wea03KbNIaiGCpXZLoUmGv38\n" +
            "sbZXQm2V0TP2ORQGgkE49Y9Y3IBbpNV9lXj9p5v//cWoaasm56ekBYdbqbe4oyAL\n" +
            "l6lFhd2zi+WJN44pDfwGF/Y4QA5C5BIG+3vzxhFoYt/jmPQT2BVPi7Fp2RBgvGQq\n" +
            "6jG35LWjOhSbJuMLe/0CjraZwTiXWTb2qHSihrZe68Zk6s+go/lunrotEbaGmAhY\n" +
            "LcmsJWTyXnW0OMGuf1pGg+pRyrbxmRE1a6Vqe8YAsOf4vmSyrcjC8azjUeqkk+B5\n" +
            "yOGBQMkKW+ESPMFgKuOXwIlCypTPRpgSabuY0MLTDXJLR27lk8QyKGOHQ+SwMj4K\n" +
            "00u/I5sUKUErmgQfky3xxzlIPK1aEn8=\n" +
            "-----END CERTIFICATE-----\n";
    // https connection!!
    private static final String SSL_PROTOCOL = "TLS";
    private static final String REQUEST_METHOD = "POST";
    /**
     * Ten seconds in milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIME_VALUE = 10 * 1000;
    /**
     * Charset used to decode both the success body and the error body.
     */
    private static final String USED_CHARSET = "UTF-8";
    // json request parameter!!
    private static final String REQUEST_RPOP_CONTENT_TYPE_KEY = "Content-Type";
    private static final String REQUEST_RPOP_CONTENT_TYPE_VALUE = "application/json";
    private static final String REQUEST_RPOP_ACCEPT_KEY = "Accept";
    private static final String REQUEST_RPOP_ACCEPT_VALUE = "application/json";
    // json request key
    private static final String JSON_KEY_CDKEY = "cdkey";
    private static final String JSON_KEY_HOSTID = "host";
    // json response key
    private static final String RESPONSE_KEY = "get_licenseResult";
    private static final String RESPONSE_ERROR_CODE_KEY = "errorCode";
    private static final String RESPONSE_ERROR_MSG_KEY = "message";


    /**
     * Replaces every occurrence of from with to by copying the text between matches into a buffer,
     * so source itself is left unchanged. Example: ("a-b-c", "-", "+") finds matches at 1 and 3
     * and gives "a+b+c".
     */
    public static String ReplaceString(String source, String from, String to)
    {
        // Null or empty input gives an empty string, never null.
        if (source == null || source.equals("")) {
            return "";
        }

        StringBuffer bs = new StringBuffer();
        int index = 0;
        while (true) {
            int k = source.indexOf(from, index);
            if (k < 0) break;
            bs.append(source.substring(index, k));
            bs.append(to);
            // Resumes the search after the match, so text inserted from to is never searched
            // again.
            index = k + from.length();
        }
        // Appends the tail after the last match, or the whole source if nothing matched.
        bs.append(source.substring(index));
        return bs.toString();
    }

    /**
     * Returns the license string, or null when an argument is empty or a 200 body lacks the
     * license field. Every other failure leaves as a VwCertificateException.
     */
    static String getLicense(String key, String host_id) throws VwCertificateException {
        HttpsURLConnection httpsURLConnection = null;
        OutputStreamWriter outputStreamWriter;
        JsonReader jsonReader;

        String licenseResponse = null;

        // Both arguments must be non-null and non-empty. Otherwise the method returns null without
        // opening any connection.
        if (key == null || key.length() == 0 || host_id == null || host_id.length() == 0) {
            Log.e("getLicense", "key or host_id is null!");
            return null;
        }

        try {
            InputStream in = new ByteArrayInputStream(CRT.getBytes());

            CertificateFactory certificateFactory = CertificateFactory.getInstance(CERTIFICATE_TYPE);
            Certificate certificate = certificateFactory.generateCertificate(in);

            // Creating a KeyStore containing our trusted CAs
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null initializes an empty keystore. setCertificateEntry throws
            // KeyStoreException on a keystore that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry(CERTIFICATE_ENTRY_ALIAS, certificate);

            // Creating a TrustManager that trusts the CAs in our KeyStore.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            // Creating an SSLSocketFactory that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance(SSL_PROTOCOL);
            // Null key managers mean no client certificate is sent. Null randomness selects the
            // default source.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

            URL url = new URL(LICENSE_URL);
            httpsURLConnection = (HttpsURLConnection)url.openConnection();
            // Sets the socket factory on this connection only, so the platform's default trust
            // settings do not apply to this request.
            httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            httpsURLConnection.setConnectTimeout(TIME_VALUE);
            httpsURLConnection.setReadTimeout(TIME_VALUE);
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setRequestProperty(REQUEST_RPOP_CONTENT_TYPE_KEY, REQUEST_RPOP_CONTENT_TYPE_VALUE);
            httpsURLConnection.setRequestProperty(REQUEST_RPOP_ACCEPT_KEY, REQUEST_RPOP_ACCEPT_VALUE);
            httpsURLConnection.setRequestMethod(REQUEST_METHOD);
            httpsURLConnection.setDoInput(true); // 서버에서 읽기 모드지정
            // Output must be enabled before getOutputStream is called, or the JSON body cannot be
            // written.
            httpsURLConnection.setDoOutput(true); // 서버로 쓰기 모드 지정

            // Builds a body such as {"cdkey":"K","host":"H"}.
            JSONObject obj = new JSONObject();
            obj.put(JSON_KEY_CDKEY, key);
            obj.put(JSON_KEY_HOSTID, host_id);

            // The writer uses the platform default charset, unlike the response, which is decoded
            // as UTF-8. Flushing before getResponseCode makes sure the body has been handed to the
            // connection before the status is read.
            outputStreamWriter = new OutputStreamWriter(httpsURLConnection.getOutputStream());
            outputStreamWriter.write(obj.toString());
            outputStreamWriter.flush();

            int responseCode = httpsURLConnection.getResponseCode();
            httpsURLConnection.getResponseMessage();

            InputStream inputStream;
            // Only exactly 200 counts as success. Any other status, including other 2xx codes,
            // goes to the error path.
            if (responseCode ==  200) {
                inputStream = httpsURLConnection.getInputStream();
                jsonReader = new JsonReader(new InputStreamReader(inputStream, USED_CHARSET));
                jsonReader.beginObject();
                // Scans the top-level keys and stops at the first one that matches the license
                // field. Each non-matching value is consumed with nextString so the reader can
                // move on to the next name.
                while (jsonReader.hasNext()) {
                    String key_response = jsonReader.nextName();
                    if (key_response.equalsIgnoreCase(RESPONSE_KEY)) {
                        licenseResponse = jsonReader.nextString();
                        break;
                    } else {
                        jsonReader.nextString();
                    }
                }
                jsonReader.close();
            } else {
                // Non-success statuses deliver their body through the error stream rather than the
                // input stream.
                inputStream = httpsURLConnection.getErrorStream();
                jsonReader = new JsonReader(new InputStreamReader(inputStream, USED_CHARSET));
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String key_response = jsonReader.nextName();
                    // Of the two conditions, only the key equal to the message field passes. Every
                    // other key, the error code included, has its value read and skipped.
                    if (!key_response.equalsIgnoreCase(RESPONSE_ERROR_CODE_KEY)
                            && key_response.equalsIgnoreCase(RESPONSE_ERROR_MSG_KEY)) {
                        licenseResponse = jsonReader.nextString();
                        break;
                    } else {
                        jsonReader.nextString();
                    }
                }
                jsonReader.close();

                // Known server texts are mapped to fixed codes, compared ignoring case: the
                // request-count text gives -3 and the invalid-key text gives -2.
                if (licenseResponse != null && licenseResponse.equalsIgnoreCase("-3 ==> Max_request_count < Request_count")) {
                    throw new VwCertificateException(-3, "CD-KEY : Issued maximum count has been exceeded.");
                } else if (licenseResponse != null && licenseResponse.equalsIgnoreCase("Invalid CD-Key")) {
                    throw new VwCertificateException(-2, "Invalid CD-KEY.");
                } else {
                    // Any other message is passed on with the HTTP status as its code. The message
                    // may be null if the body had no message field.
                    throw new VwCertificateException(responseCode, licenseResponse);
                }
            }
        } catch (MalformedURLException e) {
            // Each checked failure is logged and rethrown as code -155, with the exception type as
            // a prefix of the message.
            e.printStackTrace();
            throw new VwCertificateException(-155, "MalformedURLException : " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new VwCertificateException(-155, "IOException : " + e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new VwCertificateException(-155, "JSONException : " + e.getMessage());
        } catch (CertificateException e) {
            e.printStackTrace();
            throw new VwCertificateException(-155, "CertificateException : " + e.getMessage());
        } catch (KeyStoreException e) {
            e.printStackTrace();
            throw new VwCertificateException(-155, "KeyStoreException : " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new VwCertificateException(-155, "NoSuchAlgorithmException : " + e.getMessage());
        } catch (KeyManagementException e) {
            e.printStackTrace();
            throw new VwCertificateException(-155, "KeyManagementException : " + e.getMessage());
        } catch (VwCertificateException e) {
            Log.e("VwCertificateException", "ErrorCode : " + e.errorCode);
            Log.e("VwCertificateException", "ErrorMessage : " + e.errorMessage);
            throw new VwCertificateException(e.errorCode, e.errorMessage);
        } catch (Exception e) {
            e.printStackTrace();
            throw new VwCertificateException(-155, e.getMessage());
        } finally {
            // Runs on every exit path, whether returning or throwing, so the connection is
            // released either way.
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }

        // Reached only on the 200 path. The value is null if the license field was absent.
        return licenseResponse;
    }

}
