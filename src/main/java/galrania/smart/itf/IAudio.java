/*
 * Callback that receives audio bytes and a size for a UID.
 */
package galrania.smart.itf;

public interface IAudio {
	void OnAudioRecv(String szUID, byte[] data, int size);
}
