/*
 * Holds eight settings exchanged with native code through Jni.getAttr and Jni.setAttr. The value
 * -1 means unset: each validating setter lets -1 through before range-checking, and the
 * no-argument constructor puts every field at -1. The eight-argument constructor writes the fields
 * directly, so it skips all range checks.
 */
package kr.co.evvitia.java.vtapi;

public class Options {

    public Options() {
        // Every call here passes -1, which each setter accepts, so the empty catch is not reached
        // with these arguments.
        try {
            this.setPitch(-1);
            this.setSpeed(-1);
            this.setVolume(-1);
            this.setPause(-1);
            this.setDictidx(-1);
            this.setCommapause(-1);
            this.setParen(-1);
            this.setEmph(-1);
        }catch(Exception e){

        }
    }
    public Options(int pitch, int speed, int volume, int pause, int dictidx, int commapause, int paren, int emph) {
        this.pitch = pitch;
        this.speed = speed;
        this.volume = volume;
        this.pause = pause;
        this.dictidx = dictidx;
        this.commapause = commapause;
        this.paren = paren;
        this.emph = emph;
    }

    public int getCommapause() {
        return this.commapause;
    }

    public int getDictidx() {
        return this.dictidx;
    }

    public int getEmph() {
        return this.emph;
    }

    public int getParen() {
        return this.paren;
    }

    public int getPause() {
        return this.pause;
    }

    public int getPitch() {
        return this.pitch;
    }

    public int getSpeed() {
        return this.speed;
    }

    public int getVolume() {
        return this.volume;
    }

    /**
     * Bounds are inclusive: 0 and 65536 pass, and 65537 throws. The default quoted in the message
     * is not applied by this class; an unset value stays -1.
     */
    public void setCommapause(int commapause) throws Exception {
        if(commapause != -1) {
            if (commapause < 0 || commapause > 65536) {
                throw new Exception(
                        "Out of range. commapause 0~65536, default: 200(ms)");
            }
        }
        this.commapause = commapause;
    }

    /**
     * The only setter with no range check and no throws clause; any int, including -1, is stored.
     */
    public void setDictidx(int dictidx) {
        this.dictidx = dictidx;
    }

    public void setEmph(int emph) throws Exception {
        if(emph != -1) {
            // -1 already lies inside -95 to 95, so the -1 guard changes nothing for emph;
            // setEmph(96) throws.
            if (emph < -95 || emph > 95) {
                throw new Exception(
                        "Out of range. EmphasisFactor -95~95, default: 0(if you change this value, it can worsen the sound quality)");
            }
        }
        this.emph = emph;
    }

    public void setParen(int paren) throws Exception {
        if(paren != -1) {
            // There is no upper bound: any non-negative value passes, so 1000 is stored.
            if (paren < 0) {
                throw new Exception(
                        "Out of range. ParenthesisNum 0~, default: 0(skip)");
            }
        }
        this.paren = paren;
    }

    public void setPause(int pause) throws Exception {
        if(pause != -1) {
            if (pause < 0 || pause > 65536) {
                throw new Exception(
                        "Out of range. pause 0~65536, default: 687(ms)");
            }
        }
        this.pause = pause;
    }

    public void setPitch(int pitch) throws Exception {
        if(pitch != -1) {
            // Example: setPitch(49) and setPitch(201) throw, while setPitch(50) and setPitch(200)
            // are stored.
            if (pitch < 50 || pitch > 200) {
                throw new Exception(
                        "Out of range. pitch 50~200, default: 100(%)");
            }
        }
        this.pitch = pitch;
    }

    public void setSpeed(int speed) throws Exception {
        if(speed != -1) {
            if (speed < 50 || speed > 400) {
                throw new Exception(
                        "Out of range. speed 50~400, default: 100(%)");
            }
        }
        this.speed = speed;
    }

    public void setVolume(int volume) throws Exception {
        if(volume != -1) {
            // The setters throw plain Exception, so callers must catch or declare it; on a throw,
            // the field keeps its previous value.
            if (volume < 0 || volume > 500) {
                throw new Exception(
                        "Out of range. volume 0~500, default: 100(%)");
            }
        }
        this.volume = volume;
    }

    private int commapause;
    private int dictidx;
    private int emph;
    private int paren;
    private int pause;
    private int pitch;
    private int speed;
    private int volume;

}
