// Part of the stand-in IM SDK: the common type of the conversation bodies (P2P, tribe, custom) that
// YWConversation.getConversationBody() returns; the callers cast it to the one they expect.
package com.alibaba.mobileim.conversation;

public abstract class YWConversationBody {
}
