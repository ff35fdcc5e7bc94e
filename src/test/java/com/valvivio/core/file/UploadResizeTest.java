package com.valvivio.core.file;

import static org.junit.jupiter.api.Assertions.*;

import com.valvivio.core.file.exceptions.GenericFileHelperException;
import com.valvivio.core.file.exceptions.ImageResizeException;
import com.valvivio.core.file.models.SVSFileModel;
import com.valvivio.core.file.util.ImageResizeHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The two jobs that need no server: multipart upload and image resize.
 */
class UploadResizeTest {

	private final GenericFileHelper helper = new GenericFileHelper();

	@Test
	void uploadGivesOneModelPerPart() {
		String body = "--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"first\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n"
				+ "hello\r\n"
				+ "--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"second\"; filename=\"b.bin\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n"
				+ "\u0001\u0002\r\n\u0003\r\n"
				+ "--XyZ--\r\n";
		List<SVSFileModel> models = helper.uploadFiles(request(body.getBytes(StandardCharsets.ISO_8859_1)));

		assertEquals(2, models.size());
		assertEquals("first", models.get(0).getFileName());
		assertEquals("text/plain", models.get(0).getFileType());
		assertArrayEquals("hello".getBytes(StandardCharsets.ISO_8859_1), models.get(0).getFileBuffer());
		assertEquals("second", models.get(1).getFileName());
		assertEquals("application/octet-stream", models.get(1).getFileType());
		assertArrayEquals(new byte[] {1, 2, 13, 10, 3}, models.get(1).getFileBuffer());
	}

	@Test
	void uploadOfEmptyBodyGivesEmptyList() {
		assertTrue(helper.uploadFiles(request(new byte[0])).isEmpty());
	}

	@Test
	void resizeFitsTheBoundsAndScales() throws Exception {
		SVSFileModel model = new SVSFileModel("", "photo.png");
		model.setFileBuffer(png(800, 600));
		BufferedImage fitted = read(helper.resizeImageFile(model, 200, 200).getFileBuffer());
		assertEquals(200, fitted.getWidth());
		assertEquals(150, fitted.getHeight());

		BufferedImage scaled = read(new ImageResizeHelper().resizeImage(png(800, 600), 0.5f));
		assertEquals(400, scaled.getWidth());
		assertEquals(300, scaled.getHeight());
	}

	@Test
	void bytesThatAreNoImageAreRefused() {
		SVSFileModel model = new SVSFileModel("", "notes.txt");
		model.setFileBuffer("no image".getBytes(StandardCharsets.US_ASCII));
		assertThrows(GenericFileHelperException.class, () -> helper.resizeImageFile(model, 200, 200));
		assertThrows(ImageResizeException.class,
				() -> new ImageResizeHelper().resizeImage(model.getFileBuffer(), 0.5f));
	}

	private static MockHttpServletRequest request(byte[] body) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
		request.setContentType("multipart/form-data; boundary=XyZ");
		request.setContent(body);
		return request;
	}

	static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bos);
		return bos.toByteArray();
	}

	private static BufferedImage read(byte[] image) throws IOException {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
		assertNotNull(img, "not an image");
		return img;
	}
}
