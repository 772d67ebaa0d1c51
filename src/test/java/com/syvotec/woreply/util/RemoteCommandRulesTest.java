package com.syvotec.woreply.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** How the remote-control and remote-reply commands in an SMS body are read. */
public class RemoteCommandRulesTest {

    @Test
    public void sendSmsAndCallCommands() {
        assertArrayEquals(new String[]{"sendpw99", "Hello there", "5550999"},
                RemoteControl.parseSendSmsCommand(null, "sms_send@@@sendpw99@@@Hello there@@@5550999"));
        assertTrue(RemoteControl.isSendSmsCommand(null, " sms_send @@@ sendpw99 @@@ Hi @@@ 5550999 "));
        // the password needs 6 characters, the target 3
        assertFalse(RemoteControl.isSendSmsCommand(null, "sms_send@@@pw123@@@Hi@@@5550999"));
        assertNull(RemoteControl.parseSendSmsCommand(null, "sms_send@@@sendpw99@@@Hi@@@55"));
        assertFalse(RemoteControl.isSendSmsCommand(null, "please sms_send@@@sendpw99@@@Hi@@@5550999"));

        assertArrayEquals(new String[]{"callpw99", "5550888"},
                RemoteControl.parseCallCommand(null, "sms_call@@@callpw99@@@5550888"));
        assertTrue(RemoteControl.isCallCommand(null, "sms_call @@@ callpw99 @@@ 5550888"));
        assertNull(RemoteControl.parseCallCommand(null, "sms_call@@@pw@@@5550888"));
        assertFalse(RemoteControl.isCallCommand(null, "sms_call@@@callpw99@@@5550888 now"));
    }

    @Test
    public void remoteReplyCommand() {
        RemoteReplyManager.ReplyCommand command = RemoteReplyManager.parseCommand(null, "R A123INK 3 This is command");
        assertTrue(command.isValid());
        assertEquals("A123INK", command.getCode());
        assertEquals("3", command.getCount());
        assertEquals("This is command", command.getBody());

        assertEquals("A123INK", RemoteReplyManager.parseCommand(null, "李小明: R A123INK 1 ok").getCode());
        assertFalse(RemoteReplyManager.parseCommand(null, "R AB12 1 code too short").isValid());
        assertFalse(RemoteReplyManager.parseCommand(null, "R A123INK one no count").isValid());
    }
}
