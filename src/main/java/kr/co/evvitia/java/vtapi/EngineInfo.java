/*
 * Plain mutable record describing one engine: text fields such as speaker, language, paths and
 * build dates, integer codes such as sampling, channel and code page, and a max/def/min triple for
 * each of pitch, speed, volume, sentence pause and pause. Jni.getEngineInfoField(handle, key)
 * declares it as its return type. The constructor fills every field except handle, which only
 * setHandle writes. No getter or setter checks its input, so nulls and out-of-order ranges are
 * stored as given.
 */
package kr.co.evvitia.java.vtapi;

public class EngineInfo {
    /**
     * Values go through the public setters rather than direct field writes, and each setter is a
     * plain store, so the order of calls here does not matter. A subclass that overrides a setter
     * would have its override run during construction. Parameter order differs from field order:
     * build_date is the ninth argument, while sampling, stored just before it, is the twelfth.
     */
    public EngineInfo(String speaker, String type, String dll_path, String db_path, String lang,
                      String gender, String version, String iso_code, String build_date, String db_build_date,
                      String vender, int sampling, int channel, int verify_code, int load_success_code,
                      int code_page, int max_pitch, int def_pitch, int min_pitch, int max_speed, int def_speed,
                      int min_speed, int max_volume, int def_volume, int min_volume, int max_sent_pause,
                      int def_sent_pause, int min_sent_pause, int max_pause, int def_pause, int min_pause) {
        this.setSpeaker(speaker);
        this.setType(type);
        this.setDll_path(dll_path);
        this.setDb_path(db_path);
        this.setLang(lang);
        this.setGender(gender);
        this.setVersion(version);
        this.setSampling(sampling);
        this.setBuildDate(build_date);
        this.setDbBuildDate(db_build_date);
        this.setVender(vender);
        this.setChannel(channel);
        this.setIsoCode(iso_code);
        this.setVerifyCode(verify_code);
        this.setLoadSuccessCode(load_success_code);
        this.setCodePage(code_page);
        this.setMaxPitch(max_pitch);
        this.setDefPitch(def_pitch);
        this.setMinPitch(min_pitch);
        this.setMaxSpeed(max_speed);
        this.setDefSpeed(def_speed);
        this.setMinSpeed(min_speed);
        this.setMaxVolume(max_volume);
        this.setDefVolume(def_volume);
        this.setMinVolume(min_volume);
        this.setMaxSentPause(max_sent_pause);
        this.setDefSentPause(def_sent_pause);
        this.setMinSentPause(min_sent_pause);
        this.setMaxPause(max_pause);
        this.setDefPause(def_pause);
        this.setMinPause(min_pause);
    }

    public String getBuildDate() {
        return buildDate;
    }

    public int getChannel() {
        return channel;
    }

    public int getCodePage() {
        return codePage;
    }

    public String getDbBuildDate() {
        return dbBuildDate;
    }

    public String getDb_path() {
        return db_path;
    }

    public int getDefPause() {
        return defPause;
    }

    public int getDefPitch() {
        return defPitch;
    }

    public int getDefSentPause() {
        return defSentPause;
    }

    public int getDefSpeed() {
        return defSpeed;
    }

    public int getDefVolume() {
        return defVolume;
    }

    public String getDll_path() {
        return dll_path;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Returns 0 for a freshly constructed object, because the constructor takes no handle and long
     * fields default to 0; only a prior setHandle call changes it.
     */
    public long getHandle() {
        return handle;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getLang() {
        return lang;
    }

    public int getLoadSuccessCode() {
        return loadSuccessCode;
    }

    public int getMaxPause() {
        return maxPause;
    }

    public int getMaxPitch() {
        return maxPitch;
    }

    public int getMaxSentPause() {
        return maxSentPause;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public int getMinPause() {
        return minPause;
    }

    public int getMinPitch() {
        return minPitch;
    }

    public int getMinSentPause() {
        return minSentPause;
    }

    public int getMinSpeed() {
        return minSpeed;
    }

    public int getMinVolume() {
        return minVolume;
    }

    public int getSampling() {
        return sampling;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getType() {
        return type;
    }

    public String getVender() {
        return vender;
    }

    public int getVerifyCode() {
        return verifyCode;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The date is kept as a String with no parsing or format check; setDbBuildDate behaves the
     * same way.
     */
    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCodePage(int codePage) {
        this.codePage = codePage;
    }

    public void setDbBuildDate(String dbBuildDate) {
        this.dbBuildDate = dbBuildDate;
    }

    public void setDb_path(String db_path) {
        this.db_path = db_path;
    }

    public void setDefPause(int defPause) {
        this.defPause = defPause;
    }

    public void setDefPitch(int defPitch) {
        this.defPitch = defPitch;
    }

    public void setDefSentPause(int defSentPause) {
        this.defSentPause = defSentPause;
    }

    public void setDefSpeed(int defSpeed) {
        this.defSpeed = defSpeed;
    }

    public void setDefVolume(int defVolume) {
        this.defVolume = defVolume;
    }

    public void setDll_path(String dll_path) {
        this.dll_path = dll_path;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * The only writer of handle; within this class, only getHandle reads it.
     */
    public void setHandle(long handle) {
        this.handle = handle;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLoadSuccessCode(int loadSuccessCode) {
        this.loadSuccessCode = loadSuccessCode;
    }

    public void setMaxPause(int maxPause) {
        this.maxPause = maxPause;
    }

    public void setMaxPitch(int maxPitch) {
        this.maxPitch = maxPitch;
    }

    public void setMaxSentPause(int maxSentPause) {
        this.maxSentPause = maxSentPause;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public void setMinPause(int minPause) {
        this.minPause = minPause;
    }

    public void setMinPitch(int minPitch) {
        this.minPitch = minPitch;
    }

    public void setMinSentPause(int minSentPause) {
        this.minSentPause = minSentPause;
    }

    public void setMinSpeed(int minSpeed) {
        this.minSpeed = minSpeed;
    }

    public void setMinVolume(int minVolume) {
        this.minVolume = minVolume;
    }

    public void setSampling(int sampling) {
        this.sampling = sampling;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVender(String vender) {
        this.vender = vender;
    }

    public void setVerifyCode(int verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    private long handle;
    private String speaker;
    private String type;
    /**
     * dll_path and db_path keep underscore names, so their accessors are getDll_path/setDll_path
     * and getDb_path/setDb_path rather than camel case.
     */
    private String dll_path;
    private String db_path;
    private String lang;
    private String gender;
    private String version;
    /**
     * sampling and channel are plain ints with no unit conversion; a value of 0 is stored like any
     * other.
     */
    private int sampling;
    private String buildDate;
    private String dbBuildDate;
    private String vender;
    private int channel;
    private String isoCode;
    /**
     * verifyCode and loadSuccessCode are raw ints; the constructor stores whatever the caller
     * passes, and the class never compares them with ErrorInfo's constants.
     */
    private int verifyCode;
    private int loadSuccessCode;
    private int codePage;

    /**
     * Each triple is stored exactly as given: nothing checks that min <= def <= max, and Options
     * validates pitch, speed, volume and pause against its own fixed bounds without consulting
     * these values.
     */
    private int maxPitch;
    private int defPitch;
    private int minPitch;

    private int maxSpeed;
    private int defSpeed;
    private int minSpeed;

    private int maxVolume;
    private int defVolume;
    private int minVolume;

    /**
     * The sentence-pause triple has no counterpart in Options, whose setters cover commapause and
     * pause but no sentence pause.
     */
    private int maxSentPause;
    private int defSentPause;
    private int minSentPause;

    /**
     * Options.setPause accepts 0 to 65536 regardless of minPause and maxPause here, so a value
     * inside Options' range may still fall outside this engine's reported triple.
     */
    private int maxPause;
    private int defPause;
    private int minPause;
}
