/*
 * Pairs an integer error number with a message, and declares named integer codes grouped by block:
 * 0 for success, then negative ranges for common errors (-1 to -13), license setup (-51 to -61,
 * -71 to -76, -81 to -87), engine (-111 to -121), engine loading (-131 to -141), and user
 * dictionary load (-151 to -154) and unload (-156 to -158). Jni.getLastErrorInfo(handle) declares
 * it as its return type. The two instance fields are mutable and unchecked; the constants are
 * static and do not depend on any instance.
 */
package kr.co.evvitia.java.vtapi;

public class ErrorInfo {


    /**
     * Stores both values as given; errno is not checked against the constants below, so an
     * unlisted code such as -119 is accepted.
     */
    public ErrorInfo(int errno, String errmsg) {
        this.errno = errno;
        this.errmsg = errmsg;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getErrno() {
        return errno;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    private int errno;
    private String errmsg;

    // common
    public final static int VTAPI_SUCCESS = 0;
    /**
     * Every code is a compile-time constant, so callers that compare against it have the value
     * inlined, and changing a number here requires recompiling them. Similarly named codes differ
     * by block: VTAPI_INVALID_PARAM_ERROR is -1, while VTENGINE_INVALID_PARAM_ERROR is -112.
     */
    public final static int VTAPI_INVALID_PARAM_ERROR = -1;
    public final static int VTAPI_INVALID_VALUE_ERROR = -2;
    public final static int VTAPI_INCORRECT_SET_ERROR = -3;
    public final static int VTAPI_INVALID_ID_OR_THREAD_ERROR = -4;
    public final static int VTAPI_USERDICT_ERROR = -5;
    public final static int VTAPI_SSML_SYNTAX_ERROR = -6;
    public final static int VTAPI_MEMORY_ALLOC_ERROR = -7;
    public final static int VTAPI_NOT_OPENBUFFER_ERROR = -8;
    public final static int VTAPI_VTSSML_INVALID_ERROR = -9;
    public final static int VTAPI_INVALID_ENGINE_ERROR = -10;
    public final static int VTAPI_OVER_CHANNEL_ERROR = -11;
    public final static int VTAPI_NODATA_ERROR = -12;
    public final static int VTAPI_NOT_SUPPORTED_ERROR = -13;

    // setup
    public final static int VTAPI_CHECKLICENSE_ERROR_NOTEXIST = -51;
    /**
     * License-check codes run from -51 to -61 with no gaps; the next block continues at -71.
     */
    public final static int VTAPI_CHECKLICENSE_ERROR_INVALIDFORMAT = -52;
    public final static int VTAPI_CHECKLICENSE_ERROR_EXPIREDATE = -53;
    public final static int VTAPI_CHECKLICENSE_ERROR_HOSTID = -54;
    public final static int VTAPI_CHECKLICENSE_ERROR_OS = -55;
    public final static int VTAPI_CHECKLICENSE_ERROR_LANG = -56;
    public final static int VTAPI_CHECKLICENSE_ERROR_SPEAKER = -57;
    public final static int VTAPI_CHECKLICENSE_ERROR_VERSION = -58;
    public final static int VTAPI_CHECKLICENSE_ERROR_DBACCESS = -59;
    public final static int VTAPI_CHECKLICENSE_ERROR_SAMPLING = -60;
    public final static int VTAPI_CHECKLICENSE_ERROR_DBSIZE = -61;

    /**
     * Declaration order here is not value order: DLLPATH (-73) is declared before PARAMINVALID
     * (-72), so code that walks these fields and expects ascending values must sort them by value.
     */
    public final static int VTAPI_CHECKLICENSE_ERROR_APP = -71;
    public final static int VTAPI_CHECKLICENSE_ERROR_DLLPATH = -73;
    public final static int VTAPI_CHECKLICENSE_ERROR_PARAMINVALID = -72;
    public final static int VTAPI_CHECKLICENSE_ERROR_FREAD = -74;
    public final static int VTAPI_CHECKLICENSE_ERROR_FOPEN = -75;
    public final static int VTAPI_CHECKLICENSE_ERROR_FILEINVALID = -76;

    /**
     * License-info codes occupy -81 to -87 contiguously.
     */
    public final static int VTAPI_LICENSEINFO_ERROR_NOT_SUPPORTED_REQUEST = -81;
    public final static int VTAPI_LICENSEINFO_ERROR_NOTEXIST_LICENSE = -82;
    public final static int VTAPI_LICENSEINFO_ERROR_INVALID_LICENSE = -83;
    public final static int VTAPI_LICENSEINFO_ERROR_NULL_VALUE = -84;
    public final static int VTAPI_LICENSEINFO_ERROR_SHORT_LENGTH_VALUE = -85;
    public final static int VTAPI_LICENSEINFO_ERROR_UNKNOWN = -86;
    public final static int VTAPI_LICENSEINFO_CHECKLICENSE_FAIL = -87;

    // engine
    public final static int VTENGINE_INIT_ERROR = -111;
    /**
     * This block skips -119, going from -118 to -120.
     */
    public final static int VTENGINE_INVALID_PARAM_ERROR = -112;
    public final static int VTENGINE_ID_NOTFOUND_ERROR = -113;
    public final static int VTENGINE_INVALID_VALUE_ERROR = -114;
    public final static int VTENGINE_GET_INFO_ERROR = -115;
    public final static int VTENGINE_OVER_CHANNEL_ERROR = -116;
    public final static int VTENGINE_LOAD_ALREADY_ERROR = -117;
    public final static int VTENGINE_OPEN_CONFIG_ERROR = -118;
    public final static int VTENGINE_MALLOC_ERROR = -120;
    public final static int VTENGINE_NOTLINK_API_ERROR = -121;

    // init engine
    public final static int VT_LOADTTS_ERROR_CONFLICT_DBPATH = -131;
    /**
     * Engine-load codes -131 to -141 are contiguous, with UNKNOWN at -141.
     */
    public final static int VT_LOADTTS_ERROR_TTS_STRUCTURE = -132;
    public final static int VT_LOADTTS_ERROR_TAGGER = -133;
    public final static int VT_LOADTTS_ERROR_BREAK_INDEX =-134;
    public final static int VT_LOADTTS_ERROR_TPP_DICT = -135;
    public final static int VT_LOADTTS_ERROR_TABLE = -136;
    public final static int VT_LOADTTS_ERROR_UNIT_INDEX = -137;
    public final static int VT_LOADTTS_ERROR_PROSODY_DB = -138;
    public final static int VT_LOADTTS_ERROR_PCM_DB = -139;
    public final static int VT_LOADTTS_ERROR_PM_DB =-140;
    public final static int VT_LOADTTS_ERROR_UNKNOWN = -141;

    // load user dict
    public final static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -151;
    /**
     * User-dictionary load codes stop at -154, and the unload block starts at -156, leaving -155
     * unused.
     */
    public final static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -152;
    public final static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -153;
    public final static int VT_LOAD_USERDICT_ERROR_UNKNOWN = -154;

    // unload user dict
    public final static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -156;
    public final static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -157;
    public final static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -158;


}
