/*
 * Callback that receives image bytes for a UID, with width, height, formStride and two extra ints.
 */
package galrania.smart.itf;

public interface IIMage {
	void OnImageRecv(String szUID, byte[] data, int width, int height, int formStride, int extra1, int extra2);
}
