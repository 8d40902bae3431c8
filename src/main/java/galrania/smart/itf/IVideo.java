/*
 * Two callbacks per UID; OnVideoRecv takes height before width, unlike IIMage, while
 * OnVideoH264Recv passes a byte count and frameType.
 */
package galrania.smart.itf;

public interface IVideo {
	void OnVideoRecv(String szUID,byte[] data,int height,int width,int formStride,int extra1,int extra2);
	void OnVideoH264Recv(String szUID,byte[] data,int size,int frameType);
}
