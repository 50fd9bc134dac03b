/*
 * Holds one process-wide user profile whose fields map to snake_case JSON keys through Gson's
 * @SerializedName. creator() always returns the same instance, which is created when the class
 * loads. Callers fill it through the setters and read it through the getters, and
 * UtilModule.getUser builds its reply from it.
 */
package com.calravan.modules.util;

import com.google.gson.annotations.SerializedName;

public class MegaUser
{
    /**
     * Assigned only by this initializer, so creator() never returns null and every caller shares
     * this one object and its field values.
     */
    private static volatile MegaUser instance = new MegaUser();

    public static MegaUser creator() {
        return instance;
    }

    /**
     * Gson reads and writes this field under "meda_id" rather than its Java name; each annotated
     * field below follows the same pattern with its own key.
     */
    @SerializedName("meda_id")
    private String medaId;
    @SerializedName("meda_name")
    private String medaName;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("meda_profile_pic")
    private String medaProfilePic;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    /**
     * won, highScore and life are primitive ints, so they read as 0 until something sets them.
     */
    @SerializedName("won")
    private int won;
    @SerializedName("highscore")
    private int highScore;
    @SerializedName("life")
    private int life;

    public String getEmail() {
        return email;
    }

    public int getHighScore() {
        return highScore;
    }

    public int getLife() {
        return life;
    }

    public String getMedaId() {
        return medaId;
    }

    public String getMedaName() {
        return medaName;
    }

    public String getMedaProfilePic() {
        return medaProfilePic;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getWon() {
        return won;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHighScore(int highScore) {
        this.highScore = highScore;
    }

    public void setLife(int life) {
        this.life = life;
    }

    public void setMedaId(String medaId) {
        this.medaId = medaId;
    }

    public void setMedaName(String medaName) {
        this.medaName = medaName;
    }

    public void setMedaProfilePic(String medaProfilePic) {
        this.medaProfilePic = medaProfilePic;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setWon(int won) {
        this.won = won;
    }
}
