package com.lanritor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The backend stand-in's paths for running an experiment: courses and the report preview. */
final class ExperimentRoutes {

	/** Text lines on one page of a report. */
	private static final int LINES_PER_PAGE = 45;

	private ExperimentRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
		// The user's courses, from the seed's "subjects" (subjectID, subjectName, userID).
		routes.put("subject/getMySubject", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonArray subjects = new JsonArray();
				for (JsonObject s : state.table("subjects")) {
					if (BackendServer.str(s, "userID").equals(p.get("userID"))) {
						JsonObject subject = new JsonObject();
						subject.addProperty("subjectID", BackendServer.str(s, "subjectID"));
						subject.addProperty("subjectName", BackendServer.str(s, "subjectName"));
						subjects.add(subject);
					}
				}
				return BackendServer.ok(subjects);
			}
		});

		// A preview of the report: the records' PDF of the posted json, served at the pdfURL answered,
		// under a new file name each time (the app opens a file it already holds by that name).
		routes.put("pdf/previewPdf", new BackendServer.Route() {
			public JsonObject answer(Map<String, String> p) {
				String myExpID = p.get("myExpID");
				if (BackendServer.isEmpty(myExpID) || BackendServer.isEmpty(p.get("json"))) {
					return BackendServer.fail("缺少实验数据");
				}
				String name = "preview-" + myExpID + "-" + UUID.randomUUID().toString().replace("-", "") + ".pdf";
				try {
					byte[] pdf = RecordsRoutes.pdf(JsonParser.parseString(p.get("json")).getAsJsonObject());
					Files.write(new File(BackendServer.filesDir(), name).toPath(), pdf);
				} catch (RuntimeException e) {
					return BackendServer.fail("实验数据格式错误");
				} catch (IOException e) {
					return BackendServer.fail("报告生成失败");
				}
				JsonObject data = new JsonObject();
				data.addProperty("pdfURL", BackendServer.fileUrl(name));
				return BackendServer.ok(data);
			}
		});
	}

	/**
	 * A PDF of the lines, A4, with the reader's built-in Chinese font (STSong-Light, text as UCS-2
	 * hex strings), LINES_PER_PAGE lines a page.
	 */
	static byte[] pdf(List<String> lines) {
		int pages = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
		// Objects: 1 catalog, 2 pages, 3 font, 4 CID font, 5 descriptor, then page and content pairs.
		List<String> objects = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages; i++) {
			kids.append(6 + 2 * i).append(" 0 R ");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objects.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H"
				+ " /DescendantFonts [4 0 R] >>");
		objects.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
				+ " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >>"
				+ " /FontDescriptor 5 0 R /DW 1000 /W [1 95 500] >>");
		objects.add("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6"
				+ " /FontBBox [-25 -254 1000 880] /ItalicAngle 0 /Ascent 880 /Descent -120"
				+ " /CapHeight 880 /StemV 93 >>");
		for (int i = 0; i < pages; i++) {
			StringBuilder text = new StringBuilder("BT /F1 11 Tf 14 TL 50 800 Td\n");
			for (int j = i * LINES_PER_PAGE; j < Math.min(lines.size(), (i + 1) * LINES_PER_PAGE); j++) {
				text.append('<').append(ucs2Hex(lines.get(j))).append("> Tj T*\n");
			}
			text.append("ET");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842]"
					+ " /Resources << /Font << /F1 3 0 R >> >> /Contents " + (7 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();
		write(out, "%PDF-1.4\n");
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(out.size());
			write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
		}
		int xref = out.size();
		StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) {
			tail.append(String.format("%010d 00000 n \n", offset));
		}
		tail.append("trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		write(out, tail.toString());
		return out.toByteArray();
	}

	/** The text as UTF-16 code units in hex, as the UCS-2 encoding of the font reads it. */
	private static String ucs2Hex(String s) {
		StringBuilder hex = new StringBuilder();
		for (char c : s.toCharArray()) {
			hex.append(String.format("%04X", (int) c));
		}
		return hex.toString();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}
}
