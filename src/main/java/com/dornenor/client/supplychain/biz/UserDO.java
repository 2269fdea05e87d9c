/*
 * Holds a logged-in user's profile: id, phone, points, a cash balance, password, avatar, two
 * referrer records and the referral state code. It also carries a flag for entering the referrer
 * later and a center id. It is a mutable holder with no validation, and unlike the other beans
 * here it does not implement Serializable.
 */
package com.dornenor.client.supplychain.biz;

public class UserDO {

    private String  userId;

    private String  telephone;

    private int     score;

    /**
     * A float balance; binary floating point cannot represent every decimal amount exactly.
     */
    private float   cashe;

    private String psw;

    private String userFace;//用户头像

    private Referrer userRefer;//用户推荐人

    /**
     * Kept separate from userRefer; the two Referrer values are stored and returned independently.
     */
    private Referrer myReferInfo;

    private int refferState;// 0:无，1:待审核 2：成功 3：失败 4：待确认

    public Referrer getMyReferInfo() {
        return myReferInfo;
    }

    public void setMyReferInfo(Referrer myReferInfo) {
        this.myReferInfo = myReferInfo;
    }

    public int getRefferState() {
        return refferState;
    }

    public void setRefferState(int refferState) {
        this.refferState = refferState;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public float getCashe() {
        return cashe;
    }

    public void setCashe(float cashe) {
        this.cashe = cashe;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public String getUserFace() {
        return userFace;
    }

    public void setUserFace(String userFace) {
        this.userFace = userFace;
    }

    public Referrer getUserRefer() {
        return userRefer;
    }

    public void setUserRefer(Referrer userRefer) {
        this.userRefer = userRefer;
    }

    // 是否稍候推荐人
    private boolean isRecommend;// 用来标记是否稍后输入推荐人手机号，true：稍后，false:输入了

    public boolean isRecommend() {
        return isRecommend;
    }

    /**
     * With getter isRecommend and setter setIsRecommend, JavaBeans introspection sees "recommend"
     * as read-only, since it looks for setRecommend.
     */
    public void setIsRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    private int radiateCenterId;

    public int getRadiateCenterId() {
        return radiateCenterId;
    }

    public void setRadiateCenterId(int radiateCenterId) {
        this.radiateCenterId = radiateCenterId;
    }

    @Override
    public String toString() {
        // Leaves out both referrer fields, refferState, isRecommend and radiateCenterId.
        return "UserDO{" + "userId=" + userId + ", telephone='" + telephone
                + '\'' + ", score=" + score + ", cashe=" + cashe + ", psw='"
                + psw + '\'' + ", userFace='" + userFace + '\'' + '}';
    }
}
