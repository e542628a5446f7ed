package org.telegram.messenger;

/** The chat screen's extra arguments of a send (its quick-reply shortcut and business context); none are set here. */
public class SendMessageChatArguments {
}
