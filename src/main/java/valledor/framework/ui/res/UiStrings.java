/*
 * Chinese prompt text for the update flow of the payment service: titles, download progress and
 * error messages, install questions and upgrade-required notices; the reserved fields are empty.
 */
package valledor.framework.ui.res;

/**
 * Hard-coded UI text.
 */
public final class UiStrings {

    private static String reservedA = "";
    private static String reservedB = "";
    private static String reservedC = "";
    private static String downloadErrTitle = "中国移动话费支付服务下载出错提示";
    private static String appName = "SAF能力管理框架";
    private static String downloadingTitle = "新版本下载中";
    private static String reservedD = "";
    private static String reservedE = "";
    private static String reservedF = "";
    private static String reservedG = "";
    private static String reservedH = "";
    private static String reservedI = "";
    private static String reservedJ = "";
    private static String downloadingMessage = "中国移动话费支付服务新版本正在下载，请稍候。";
    /**
     * Format argument: size of the new version in KB.
     */
    private static String newVersionMessage = "您手机上的中国移动话费支付服务有新版本（大小：%sKB）可供升级。";
    /**
     * Asked once the download completes. UpdateDialog state 19 shows this same text as its own
     * literal, as state 18 does with downloadErrMsg and state 20 with the downloading title and
     * message, so editing these fields alone leaves that dialog unchanged.
     */
    private static String installQuestion = "中国移动话费支付服务新版本已经下载完毕，是否安装？";
    private static String downloadErrMsg = "中国移动话费支付服务下载出错，请检查网络后重试。";
    private static String reservedK = "";
    private static String installReadyMessage = "您手机上的中国移动话费支付服务新版本已经下载完成，是否安装？";
    /**
     * Shown when the download has finished but the service is still running, so installation waits
     * until its next start.
     */
    private static String installOnRestartMessage = "更新下载完毕，中国移动话费支付服务当前正在运行中，将在下一次启动时安装。";
    private static String downloadingText = "中国移动话费支付服务下载中...";
    private static String reservedL = "";
    private static String upgradePrompt = "升级新版本，更便捷，更安全地使用话费进行快捷支付，是否下载？";
    private static String upgradeRequiredMessage = "您需要升级此版本才能使用支付服务";
    private static String upgradeToContinueMessage = "您需要升级后才能继续支付";
    private static String downloadFailedMessage = "下载失败，您需要升级后才能继续支付";
}
