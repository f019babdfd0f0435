/*
 * Holds a user's level, VIP, sign-ticket, month-ticket, content-allowance and spending figures
 * parsed from JSON, where each @JSONField annotation ties a response key to a public field. The
 * object can also be passed between Android components as a Parcelable: writeToParcel flattens the
 * fields into a Parcel, and CREATOR rebuilds an instance through the protected Parcel constructor.
 * Both sides walk the same 25 fields in one fixed sequence, so the two lists must change together.
 * Getters and setters wrap most fields, but the fields are public and are also read or assigned
 * directly.
 */
package com.zaldeto.reader.me.mapping;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Implementing Parcelable lets instances be placed in Android Intents and Bundles.
 */
public class GetUserLevelInfo implements Parcelable {

    //与下一等级的经验差值
    @JSONField(name = "diff_exp")
    public int diffExp;
    // 与上一等级的畅游币差值
    @JSONField(name = "diff_point")
    public int diffPoint;
    //升级所需经验
    @JSONField(name = "exp_need")
    public int expNeed;
    //升级所需畅游币
    @JSONField(name = "point_need")
    public int pointNeed;
    //是否满足baseAmount
    @JSONField(name = "meet_base_cost")
    public boolean meetBaseCost;
    //原生等级礼包
    @JSONField(name = "ori_level_gift")
    public int oriLevelGift;
    //原生等级
    @JSONField(name = "ori_level")
    public int oriLevel;
    //原生最大等级
    @JSONField(name = "ori_max_level")
    public int oriMaxLevel;
    //VIP等级
    @JSONField(name = "vip_level")
    public int vipLevel;
    //VIP最大等级
    @JSONField(name = "vip_max_level")
    public int vipMaxLevel;
    /**
     * This key is camelCase, as are alreadyCharge, vipDiscount and suggestTickets, while most
     * other keys are snake_case, so each annotation name has to be kept as the response spells it.
     */
    @JSONField(name = "levelSpeed")
    public double levelSpeed;
    //签到券
    @JSONField(name = "cur_sign_tickets")
    public int curSignTickets;
    //签到券价格
    @JSONField(name = "sign_tickets_price")
    public int signTicketsPrice;
    //签到券信息
    @JSONField(name = "sign_tickets_info")
    public String signTicketsInfo;

    //总月票
    @JSONField(name = "total_month_tickets")
    public int totalMonthTickets;

    //基础内容额度
    @JSONField(name = "base_amount")
    public int baseAmount;
    //基础内容额度信息
    @JSONField(name = "base_info")
    public String baseInfo;
    //基础月票
    @JSONField(name = "base_month_tickets")
    public int baseMonthTickets;

    //当前级别的期间免费内容额度
    @JSONField(name = "cur_amount")
    public int curAmount;
    //当前级别的期间免费内容额度信息
    @JSONField(name = "cur_info")
    public String curInfo;
    //当期月票
    @JSONField(name = "cur_month_tickets")
    public int curMonthTickets;

    //总花费约额
    @JSONField(name = "total_cost")
    public int totalCost;
    //累计充值
    @JSONField(name = "alreadyCharge")
    public int alreadyCharge;
    //vip 时内容折扣
    @JSONField(name = "vipDiscount")
    public double vipDiscount;
    //推荐充值金额
    @JSONField(name = "suggestTickets")
    public int suggestTickets;


    /**
     * Android's Parcelable support looks this factory up by the exact name CREATOR, so it has to
     * stay public, static and final under that name.
     */
    public static final Creator<GetUserLevelInfo> CREATOR = new Creator<GetUserLevelInfo>() {
        @Override
        public GetUserLevelInfo createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads values back in write order.
            return new GetUserLevelInfo(in);
        }

        @Override
        public GetUserLevelInfo[] newArray(int size) {
            // Returns an array of nulls of the requested length for the framework to fill.
            return new GetUserLevelInfo[size];
        }
    };

    /**
     * Leaves every number at 0, meetBaseCost false and every string null; any field not set
     * afterwards keeps these values.
     */
    public GetUserLevelInfo() {

    }

    /**
     * A Parcel stores no field names, so the reads must follow writeToParcel exactly. For example,
     * adding a write after diffPoint without a matching read here would load that value into
     * expNeed and shift every later field.
     */
    protected GetUserLevelInfo(Parcel in) {
        this.diffExp = in.readInt();
        this.diffPoint = in.readInt();
        this.expNeed = in.readInt();
        this.pointNeed = in.readInt();
        // A boolean travels as a byte, and any nonzero byte counts as true, so the 1 written for
        // true reads back as true and the 0 for false reads back as false.
        this.meetBaseCost = in.readByte() != 0;
        this.oriLevelGift = in.readInt();
        this.oriLevel = in.readInt();
        this.oriMaxLevel = in.readInt();
        this.vipLevel = in.readInt();
        this.vipMaxLevel = in.readInt();
        // A double must be read with readDouble to match writeDouble; reading it with readInt
        // would take only four of its eight bytes and misalign what follows.
        this.levelSpeed = in.readDouble();
        this.curSignTickets = in.readInt();
        this.signTicketsPrice = in.readInt();
        // Strings may be null, and Parcel's writeString and readString carry null through, so an
        // absent info text stays null after the round trip.
        this.signTicketsInfo = in.readString();
        this.totalMonthTickets = in.readInt();
        this.baseAmount = in.readInt();
        this.baseInfo = in.readString();
        this.baseMonthTickets = in.readInt();
        this.curAmount = in.readInt();
        this.curInfo = in.readString();
        this.curMonthTickets = in.readInt();
        this.totalCost = in.readInt();
        this.alreadyCharge = in.readInt();
        this.vipDiscount = in.readDouble();
        this.suggestTickets = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(this.diffExp);
        dest.writeInt(this.diffPoint);
        dest.writeInt(this.expNeed);
        dest.writeInt(this.pointNeed);
        // True is written as 1 and false as 0, the byte the Parcel constructor compares against
        // zero.
        dest.writeByte((byte) (this.meetBaseCost ? 1 : 0));
        dest.writeInt(this.oriLevelGift);
        dest.writeInt(this.oriLevel);
        dest.writeInt(this.oriMaxLevel);
        dest.writeInt(this.vipLevel);
        dest.writeInt(this.vipMaxLevel);
        dest.writeDouble(this.levelSpeed);
        dest.writeInt(this.curSignTickets);
        dest.writeInt(this.signTicketsPrice);
        dest.writeString(this.signTicketsInfo);
        dest.writeInt(this.totalMonthTickets);
        dest.writeInt(this.baseAmount);
        dest.writeString(this.baseInfo);
        dest.writeInt(this.baseMonthTickets);
        dest.writeInt(this.curAmount);
        dest.writeString(this.curInfo);
        dest.writeInt(this.curMonthTickets);
        dest.writeInt(this.totalCost);
        dest.writeInt(this.alreadyCharge);
        dest.writeDouble(this.vipDiscount);
        // This is the last value written; a new field appended to the class belongs after it here
        // and after suggestTickets in the Parcel constructor.
        dest.writeInt(this.suggestTickets);
    }

    public int getDiffExp() {
        return diffExp;
    }


    public void setDiffExp(int diffExp) {
        this.diffExp = diffExp;
    }

    public int getDiffPoint() {
        return diffPoint;
    }

    public void setDiffPoint(int diffPoint) {
        this.diffPoint = diffPoint;
    }

    public int getExpNeed() {
        return expNeed;
    }

    public void setExpNeed(int expNeed) {
        this.expNeed = expNeed;
    }

    public int getPointNeed() {
        return pointNeed;
    }

    public void setPointNeed(int pointNeed) {
        this.pointNeed = pointNeed;
    }

    public boolean isMeetBaseCost() {
        return meetBaseCost;
    }

    public void setMeetBaseCost(boolean meetBaseCost) {
        this.meetBaseCost = meetBaseCost;
    }

    public int getOriLevelGift() {
        return oriLevelGift;
    }

    public void setOriLevelGift(int oriLevelGift) {
        this.oriLevelGift = oriLevelGift;
    }

    public int getOriLevel() {
        return oriLevel;
    }

    public void setOriLevel(int oriLevel) {
        this.oriLevel = oriLevel;
    }

    public int getOriMaxLevel() {
        return oriMaxLevel;
    }

    public void setOriMaxLevel(int oriMaxLevel) {
        this.oriMaxLevel = oriMaxLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipMaxLevel() {
        return vipMaxLevel;
    }

    public void setVipMaxLevel(int vipMaxLevel) {
        this.vipMaxLevel = vipMaxLevel;
    }

    public int getCurSignTickets() {
        return curSignTickets;
    }

    public void setCurSignTickets(int curSignTickets) {
        this.curSignTickets = curSignTickets;
    }

    public int getSignTicketsPrice() {
        return signTicketsPrice;
    }

    /**
     * Returns the double parsed from the levelSpeed key, unrounded.
     */
    public double getLevelSpeed() {
        return levelSpeed;
    }

    public void setSignTicketsPrice(int signTicketsPrice) {
        this.signTicketsPrice = signTicketsPrice;
    }

    public String getSignTicketsInfo() {
        return signTicketsInfo;
    }

    public void setSignTicketsInfo(String signTicketsInfo) {
        this.signTicketsInfo = signTicketsInfo;
    }

    public int getTotalMonthTickets() {
        return totalMonthTickets;
    }

    public void setTotalMonthTickets(int totalMonthTickets) {
        this.totalMonthTickets = totalMonthTickets;
    }

    public int getBaseAmount() {
        return baseAmount;
    }

    public void setBaseAmount(int baseAmount) {
        this.baseAmount = baseAmount;
    }

    public String getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(String baseInfo) {
        this.baseInfo = baseInfo;
    }

    public int getBaseMonthTickets() {
        return baseMonthTickets;
    }

    public void setBaseMonthTickets(int baseMonthTickets) {
        this.baseMonthTickets = baseMonthTickets;
    }

    public int getCurAmount() {
        return curAmount;
    }

    public void setCurAmount(int curAmount) {
        this.curAmount = curAmount;
    }

    public String getCurInfo() {
        return curInfo;
    }

    public void setCurInfo(String curInfo) {
        this.curInfo = curInfo;
    }

    public int getCurMonthTickets() {
        return curMonthTickets;
    }

    public void setCurMonthTickets(int curMonthTickets) {
        this.curMonthTickets = curMonthTickets;
    }

    public int getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(int totalCost) {
        this.totalCost = totalCost;
    }

    public int getAlreadyCharge() {
        return alreadyCharge;
    }

    public void setAlreadyCharge(int alreadyCharge) {
        this.alreadyCharge = alreadyCharge;
    }

    public int getSuggestTickets() {
        return suggestTickets;
    }

    @Override
    public String toString() {
        // Lists all fields in parcel order for logging, with string fields in single quotes, so a
        // null curInfo appears as curInfo='null'.
        return "GetUserLevelInfo{" +
                "diffExp=" + diffExp +
                ", diffPoint=" + diffPoint +
                ", expNeed=" + expNeed +
                ", pointNeed=" + pointNeed +
                ", meetBaseCost=" + meetBaseCost +
                ", oriLevelGift=" + oriLevelGift +
                ", oriLevel=" + oriLevel +
                ", oriMaxLevel=" + oriMaxLevel +
                ", vipLevel=" + vipLevel +
                ", vipMaxLevel=" + vipMaxLevel +
                ", levelSpeed=" + levelSpeed +
                ", curSignTickets=" + curSignTickets +
                ", signTicketsPrice=" + signTicketsPrice +
                ", signTicketsInfo='" + signTicketsInfo + '\'' +
                ", totalMonthTickets=" + totalMonthTickets +
                ", baseAmount=" + baseAmount +
                ", baseInfo='" + baseInfo + '\'' +
                ", baseMonthTickets=" + baseMonthTickets +
                ", curAmount=" + curAmount +
                ", curInfo='" + curInfo + '\'' +
                ", curMonthTickets=" + curMonthTickets +
                ", totalCost=" + totalCost +
                ", alreadyCharge=" + alreadyCharge +
                ", vipDiscount=" + vipDiscount +
                ", suggestTickets=" + suggestTickets +
                '}';
    }
}
