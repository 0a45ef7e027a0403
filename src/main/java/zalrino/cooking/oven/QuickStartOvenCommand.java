/*
 * Empty serializable marker: its type alone tells the receiver which command was sent.
 */
package zalrino.cooking.oven;

import java.io.Serializable;

/**
 * Payload type of a QuickStartOvenCommand packet. The prep packet that RemoteConnection sends
 * carries only the type, so this declares no fields.
 */
public class QuickStartOvenCommand implements Serializable {
	private static final long serialVersionUID = 1L;
}
