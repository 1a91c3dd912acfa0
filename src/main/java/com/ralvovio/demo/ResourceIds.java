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
    public static final int inputTitle = R.id.inputTitle;
    public static final int inputContent = R.id.inputContent;
    public static final int textTitle = R.id.textTitle;
    public static final int textState = R.id.textState;
    public static final int btnReply = R.id.btnReply;
    public static final int textContent = R.id.textContent;
    public static final int btnSend = R.id.btnSend;
    public static final int input = R.id.input;
    public static final int recyclerBack = R.id.recyclerBack;
    public static final int textRate = R.id.textRate;
    public static final int textTotal = R.id.textTotal;
    public static final int recyclerCode = R.id.recyclerCode;
    public static final int textCode = R.id.textCode;
    public static final int btnCopyCode = R.id.btnCopyCode;
    public static final int btnCopyLink = R.id.btnCopyLink;
    public static final int textId = R.id.textId;
    public static final int qrCode = R.id.qrCode;
    public static final int btnFeedback = R.id.btnFeedback;
    public static final int btnEmail = R.id.btnEmail;
    public static final int btnTelegram = R.id.btnTelegram;
}
