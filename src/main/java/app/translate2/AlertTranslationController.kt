/*
 * The translation controller of the translate alert: the requests it starts run on slots of the
 * ALERT target (AbstractTranslationController.getTargetType), apart from the chat's and the chat
 * list's requests.
 */
package app.translate2

import com.lanmerex.language.AbstractTranslationController
import com.lanmerex.language.TranslationManager

class AlertTranslationController(account: Int, manager: TranslationManager) :
    AbstractTranslationController(account, manager)
