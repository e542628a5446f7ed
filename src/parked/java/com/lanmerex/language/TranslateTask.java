package com.lanmerex.language;

import java.util.List;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLRPC;

/**
 * 翻译任务类
 * 
 * 提交各种类型的翻译请求，包括消息翻译、
 * 文本翻译和批量翻译。
 */
public final class TranslateTask extends BaseTranslator {

    /**
     * 构造翻译任务
     * 
     * @param currentAccount 当前账户ID
     * @param translationController 翻译控制器
     */
    TranslateTask(int currentAccount, TranslationController translationController) {
        super(currentAccount, translationController);
    }

    /**
     * 取消当前的翻译请求
     */
    public void cancelTranslation() {
        // Cancels this task's pending requests through the base class.
        cancelRequests();
    }

    /**
     * 翻译指定的消息对象
     * 
     * @param messageObject 要翻译的消息对象
     * @param onTranslationSuccess 翻译结果的回调
     * @return true表示成功提交翻译请求，false表示提交失败
     */
    public boolean translateMessage(MessageObject messageObject, Utilities.Callback onTranslationSuccess) {
        // 返回非零值表示提交成功
        return requestMessageTranslation(messageObject, onTranslationSuccess) != 0;
    }

    /**
     * 翻译富文本消息
     * 
     * @param messageObject 要翻译的消息对象
     * @param messageText 要翻译的文本内容
     * @param requestDelegate 请求回调，用于处理翻译结果
     * @return true表示成功提交翻译请求，false表示提交失败
     */
    public boolean translateRichMessage(MessageObject messageObject, String messageText, RequestDelegate requestDelegate) {
        // 验证输入参数的有效性
        if (messageObject == null || messageObject.messageOwner == null || messageObject.messageOwner.rich_message == null) return false;
        // Empty text is refused before any request is built, so the caller gets false and the
        // delegate is never passed on.
        if (messageText == null || messageText.isEmpty()) return false;
        
        // The text goes through TranslationController.wrapText before sending; any nonzero result
        // counts as submitted.
        return requestRichTranslation(messageObject, TranslationController.wrapText(messageText), requestDelegate) != 0;
    }

    /**
     * 翻译文本消息
     * 
     * @param translateRequest 翻译请求参数对象
     * @param messageObject 要翻译的消息对象
     * @param requestDelegate 请求回调，用于处理翻译结果
     * @return true表示成功提交翻译请求，false表示提交失败
     */
    public boolean translateText(TLRPC.TL_messages_translateText translateRequest, MessageObject messageObject, RequestDelegate requestDelegate) {
        // 类型6，使用消息的对话ID、消息ID和编辑日期作为参数
        return requestTextTranslation(6, translateRequest, messageObject, messageObject.getDialogId(), 
                   messageObject.getId(), messageObject.messageOwner.edit_date, requestDelegate) != 0;
    }

    /**
     * 翻译对话中的文本消息
     * 
     * @param translateRequest 翻译请求参数对象
     * @param messageObject 要翻译的消息对象
     * @param dialogId 对话ID
     * @param messageId 消息ID
     * @param editDate 消息编辑时间
     * @param requestDelegate 请求回调，用于处理翻译结果
     * @return true表示成功提交翻译请求，false表示提交失败
     */
    public boolean translateTextInDialog(TLRPC.TL_messages_translateText translateRequest, MessageObject messageObject, long dialogId, int messageId, long editDate, RequestDelegate requestDelegate) {
        // 类型4，使用传入的对话ID、消息ID和编辑时间作为参数
        return requestTextTranslation(4, translateRequest, messageObject, dialogId, messageId, editDate, requestDelegate) != 0;
    }

    /**
     * 翻译消息的指定文本内容
     * 
     * @param messageObject 消息对象
     * @param text 要翻译的文本内容
     * @param onTranslationSuccess 翻译结果的回调
     * @return true表示成功提交翻译请求，false表示提交失败
     */
    public boolean translateMessageText(MessageObject messageObject, String text, Utilities.Callback onTranslationSuccess) {
        // Unlike translateRichMessage, no argument is checked here before the request is made.
        return requestMessageTextTranslation(messageObject, text, onTranslationSuccess) != 0;
    }

    /**
     * 批量翻译文本
     * 
     * @param translateRequest 翻译请求参数对象
     * @param messageObject 消息对象
     * @param texts 要翻译的文本列表
     * @param dialogId 对话ID
     * @param messageId 消息ID
     * @param editDate 消息编辑时间
     * @param targetLanguage 传给翻译请求的整数参数
     * @param requestDelegate 请求回调，用于处理翻译结果
     * @return true表示成功提交翻译请求，false表示提交失败
     */
    public boolean translateTexts(TLRPC.TL_messages_translateText translateRequest, MessageObject messageObject, List texts, long dialogId, int messageId, long editDate, Integer targetLanguage, RequestDelegate requestDelegate) {
        // All texts go in one request; targetLanguage is a boxed Integer and is passed on
        // unchanged, null included.
        return requestTextsTranslation(translateRequest, messageObject, texts, dialogId, messageId, editDate, targetLanguage, requestDelegate) != 0;
    }

    /**
     * 翻译消息文本
     * 
     * @param messageObject 消息对象
     * @param text 要翻译的文本内容
     * @param onTranslationSuccess 翻译结果的回调
     * @return true表示成功提交翻译请求，false表示提交失败
     */
    public boolean translateMessageAsync(MessageObject messageObject, String text, Utilities.Callback onTranslationSuccess) {
        // Takes the same arguments as translateMessageText but goes through the async request
        // path; a nonzero result still means submitted.
        return requestMessageTranslationAsync(messageObject, text, onTranslationSuccess) != 0;
    }

    /**
     * 清理翻译任务资源
     */
    public void cleanup() {
        // Releases the task through the base class, separate from cancelTranslation, which calls
        // cancelRequests instead.
        release();
    }


}
