package com.ralvovio.demo;

/** The app's view ids (R.id); each screen adds its own. */
public final class ResourceIds {
    public static final int btnRefresh = R.id.btnRefresh;
    public static final int image = R.id.image;
    public static final int progressbar = R.id.progressbar;
    public static final int btn = R.id.btn;
    public static final int recycler = R.id.recycler;
    public static final int btnClose = R.id.btnClose;
    public static final int btnConfirm = R.id.btnConfirm;
    public static final int textName = R.id.textName;
    public static final int textPrice = R.id.textPrice;
    public static final int text3 = R.id.text3;
    public static final int textPromo = R.id.textPromo;
    public static final int text4 = R.id.text4;
    public static final int textBalance = R.id.textBalance;
    public static final int textAmount = R.id.textAmount;
    public static final int imageCode = R.id.imageCode;
    public static final int btnAlipay = R.id.btnAlipay;
    public static final int textMoney = R.id.textMoney;
    public static final int textNo = R.id.textNo;
    public static final int textType = R.id.textType;
    public static final int textStatus = R.id.textStatus;
    public static final int textDate = R.id.textDate;
    public static final int btnPurchase = R.id.btnPurchase;
    public static final int btnCancel = R.id.btnCancel;
    public static final int btnPasswordDisplay = R.id.btnPasswordDisplay;
    public static final int btnSubmit = R.id.btnSubmit;
    public static final int btnForget = R.id.btnForget;
    public static final int inputUsername = R.id.inputUsername;
    public static final int inputPassword = R.id.inputPassword;
    public static final int inputCode = R.id.inputCode;
    public static final int text1 = R.id.text1;
    public static final int btnSendCode = R.id.btnSendCode;
    public static final int inputNickname = R.id.inputNickname;
    public static final int inputContact = R.id.inputContact;
}
