// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMOptions (its native SDK can't load here): start-up options, none needed in the process.
package com.hyphenate.chat;

public class EMOptions {
}
