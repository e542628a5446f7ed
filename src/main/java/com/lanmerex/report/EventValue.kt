package com.lanmerex.report

/**
 * Container for event code enums; it declares no state or methods of its own, only the nested
 * enum.
 */
class EventValue {
    /**
     * Each type is distinct, and they run consecutively from 300101 to 300131. The ordinal and the
     * type differ, so any lookup by code must use type.
     */
    enum class SETTING_CLICK_PARAM(val type: Int) {
        //头像
        AVATAR(300101),
        //添加账号
        ADD_ACCOUNT(300102),
        //收藏
        SAVED(300103),
        //下载
        DOWNLOAD(300104),
        //播放记录
        PLAY_HISTORY(300105),
        //喜欢
        LIKE(300106),
        //文件夹
        FOLDER(300107),
        //语言
        LANGUAGE(300108),
        //清除缓存
        CLEAR_CACHE(300109),
        //钱包
        WALLET(300110),
        //自动翻译
        AUTO_TRANSLATE(300111),
        //下载速度
        DOWNLOAD_SPEED(300112),
        //一键安全
        ONE_KEY_SAFE(300113),
        //联系人隐私
        CONTACT_PRIVACY(300114),
        //聊天-管理
        DIALOG_MANAGE(300115),
        //常规
        GENERAL(300116),
        //聊天
        CHAT_SETTING(300117),
        //隐私与安全
        PRIVACY_SAFE(300118),
        //通知
        NOTIFICATION(300119),
        //存储设置
        STORAGE(300120),
        //节电
        POWER(300121),
        //设备
        DEVICES(300122),
        //更多
        MORE(300123),
        //官方群组
        TU_GROUP(300124),
        //官方频道
        TU_CHANNEL(300125),
        //关于我们
        ABOUT_US(300126),
        //意见反馈
        FEED_BACK(300127),
        //喜欢的音乐
        LIKE_MUSIC(300128),
        //音乐列表
        MUSIC_LIST(300129),
        //喜欢
        STAR(300130),
        //网盘
        MY_DISK(300131)
    }
}
