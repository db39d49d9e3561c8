package mke.ziyoux.mkzy

object AppConfig {
    // The app's WeChat Open Platform AppID (a placeholder until the real one is configured).
    const val WECHAT_APP_ID = "wx0000000000000000"
}
