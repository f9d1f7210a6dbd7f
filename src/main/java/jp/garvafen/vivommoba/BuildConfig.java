package jp.garvafen.vivommoba;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.garvafen.vivommoba";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 119;
  public static final String VERSION_NAME = "86.0.119";
  public static final String API_DOMAIN_LIVECHAT = "https://livechat-api.app.example/";
  public static final String API_DOMAIN_LOGGER = "https://logger.example/";
  public static final String API_DOMAIN_MAIN = "https://app.example/";
  public static final String API_DOMAIN_SIP = "https://sip.app.example/";
  public static final String APP_PRIVACY_POLICY = "https://privacy.example/";
  public static final String APP_SCHEME = "vivo";
  public static final String WEB_VIEW_URL_POINT_ADD = "https://app.example/module/app_pt_add.php";
}
