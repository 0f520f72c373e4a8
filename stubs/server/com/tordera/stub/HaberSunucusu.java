// Uygulamanın haber sunucusunun küçük bir yedeği: her cevabı veri dosyasından hesaplar (yalnız JDK).
// Çalıştırma: java stubs/server/com/tordera/stub/HaberSunucusu.java [port] [androidSurum] [veriDosyasi]
package com.tordera.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public class HaberSunucusu {
	static final int SAYFA = 4;
	static final Set<String> METIN = Set.of("baslik", "spot", "detay", "ozet", "yorum", "burckadini", "burcerkegi",
			"koseadi", "yazaradi", "email", "kategoriadi");
	// Veri dosyasındaki her kayıt türünün alan adları (0. alan tür harfidir)
	static final Map<String, List<String>> ALANLAR = Map.of(
			"K", List.of("", "id", "ad"),
			"M", List.of("", "refid", "sayfaid", "baslik", "resim", "url"),
			"H", List.of("", "id", "kat", "tarih", "baslik", "resim", "url", "spot", "detay"),
			"G", List.of("", "id", "kat", "tarih", "baslik", "resim", "url"),
			"R", List.of("", "galeri", "id", "resim", "detay"),
			"V", List.of("", "id", "kat", "tarih", "baslik", "resim", "url", "video", "ozet"),
			"Y", List.of("", "id", "kategori", "koseadi", "yazaradi", "email", "resim"),
			"W", List.of("", "id", "yazar", "tarih", "baslik", "url", "spot", "detay"),
			"B", List.of("", "slug", "ad", "tarihler", "yorum", "burckadini", "burcerkegi"));

	final Map<String, List<String[]>> kayitlar = new HashMap<>();
	final int surum;
	String host;

	HaberSunucusu(String veriDosyasi, int surum) throws IOException {
		this.surum = surum;
		for (String s : Files.readAllLines(Path.of(veriDosyasi), StandardCharsets.UTF_8)) {
			if (!s.isBlank() && !s.startsWith("#")) {
				String[] a = s.split("\\|", -1);
				kayitlar.computeIfAbsent(a[0], k -> new ArrayList<>()).add(a);
			}
		}
		// Listeler en yeni tarih önce (tarih her türde 3. alan)
		for (String t : List.of("H", "G", "V", "W"))
			liste(t).sort(Comparator.comparing((String[] a) -> a[3]).reversed());
	}

	List<String[]> liste(String tip) {
		return kayitlar.getOrDefault(tip, new ArrayList<>());
	}

	Optional<String[]> bul(String tip, String alan, String deger) {
		int i = ALANLAR.get(tip).indexOf(alan);
		return liste(tip).stream().filter(a -> a[i].equals(deger)).findFirst();
	}

	static int sayi(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return -1;
		}
	}

	String adres(String v) {
		return v.isEmpty() || v.startsWith("http") ? v : "http://" + host + "/" + v;
	}

	String eleman(String ad, String v) {
		if (ad.equals("resim") || ad.equals("video"))
			v = adres(v);
		if (METIN.contains(ad))
			v = "<![CDATA[" + v.replace("[resim=resim/", "[resim=http://" + host + "/resim/").replace("]]>", "]]]]><![CDATA[>") + "]]>";
		else
			v = v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + ad + ">" + v + "</" + ad + ">";
	}

	String alanlar(String tip, String[] a, String... adlar) {
		StringBuilder sb = new StringBuilder();
		for (String ad : adlar)
			sb.append(eleman(ad, a[ALANLAR.get(tip).indexOf(ad)]));
		return sb.toString();
	}

	String kayit(String etiket, String tip, String[] a, String... adlar) {
		return "<" + etiket + ">" + alanlar(tip, a, adlar) + "</" + etiket + ">";
	}

	String sayfala(Map<String, String> q, String etiket, String tip, Predicate<String[]> uyan, String... adlar) {
		List<String[]> l = liste(tip).stream().filter(uyan).toList();
		int p = Math.max(1, sayi(q.getOrDefault("p", "1")));
		StringBuilder sb = new StringBuilder("<sayfalama><toplamsayfa>" + (l.size() + SAYFA - 1) / SAYFA + "</toplamsayfa></sayfalama>");
		for (int i = (p - 1) * SAYFA; i < Math.min(l.size(), p * SAYFA); i++)
			sb.append(kayit(etiket, tip, l.get(i), adlar));
		return sb.toString();
	}

	// Kategori eşleşmesi: kaydın alt kategorisi ya da onun üst kategorisi (alt id / 10)
	static Predicate<String[]> kategoride(Map<String, String> q) {
		int id = sayi(q.get("id"));
		return a -> sayi(a[2]) == id || sayi(a[2]) / 10 == id;
	}

	String sonYazi(String yazar) {
		return bul("W", "yazar", yazar).map(w -> kayit("sonyazisi", "W", w, "id", "tarih", "baslik")).orElse("");
	}

	String cevap(String yol, Map<String, String> q) {
		String id = q.getOrDefault("id", "");
		switch (yol) {
		case "/version":
			return "<version><android>" + surum + "</android></version>";
		case "/mansetfeed":
			return sayfala(q, "kayit", "M", a -> true, "refid", "sayfaid", "baslik", "url", "resim");
		case "/haberlistesi":
			return sayfala(q, "haber", "H", kategoride(q), "id", "baslik", "tarih", "resim");
		case "/haberdetay":
			return bul("H", "id", id).map(a -> "<haberdetay>" + alanlar("H", a, "id", "baslik", "spot", "detay", "tarih", "resim", "url")
					+ eleman("kategoriadi", bul("K", "id", a[2]).map(k -> k[2]).orElse("")) + "</haberdetay>").orElse("");
		case "/fotogalerilistesi":
			return sayfala(q, "galeri", "G", kategoride(q), "id", "baslik", "tarih", "resim");
		case "/fotogaleridetay":
			return bul("G", "id", id).map(g -> kayit("fotogaleri", "G", g, "baslik", "url")).orElse("")
					+ liste("R").stream().filter(r -> r[1].equals(id)).map(r -> kayit("fotogaleriresim", "R", r, "id", "detay", "resim"))
							.reduce("", String::concat);
		case "/videolistesi":
			return sayfala(q, "video", "V", kategoride(q), "id", "baslik", "tarih", "resim");
		case "/videodetay":
			return bul("V", "id", id).map(a -> kayit("videodetay", "V", a, "id", "baslik", "ozet", "resim", "video", "tarih", "url")).orElse("");
		case "/yazarlistesi":
			return liste("Y").stream().filter(y -> !q.containsKey("kategori") || y[2].equals(q.get("kategori")))
					.map(y -> "<yazar>" + alanlar("Y", y, "id", "koseadi", "yazaradi", "email", "resim") + sonYazi(y[1]) + "</yazar>")
					.reduce("", String::concat);
		case "/yazilistesi":
			return sayfala(q, "yazi", "W", a -> a[2].equals(id), "id", "baslik", "tarih");
		case "/yazidetay":
			return bul("W", "id", id).map(a -> "<yazidetay>" + alanlar("W", a, "id", "tarih", "baslik", "spot", "detay", "url")
					+ bul("Y", "id", a[2]).map(y -> kayit("yazar", "Y", y, "id", "koseadi", "yazaradi", "email", "resim")).orElse("") + "</yazidetay>").orElse("");
		}
		if (yol.startsWith("/burc/")) {
			List<String[]> l = liste("B");
			for (int i = 0; i < l.size(); i++)
				if (("/burc/" + l.get(i)[1]).equals(yol))
					return "<burcdetay>" + eleman("id", "" + (i + 1)) + alanlar("B", l.get(i), "ad", "tarihler", "yorum", "burckadini", "burcerkegi") + "</burcdetay>";
			return "";
		}
		return null;
	}

	static byte[] resim(String ad) throws IOException {
		BufferedImage b = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
		var g = b.createGraphics();
		g.setColor(new Color(ad.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 32, 24);
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(b, "png", o);
		return o.toByteArray();
	}

	synchronized void isle(HttpExchange h) throws IOException {
		host = Optional.ofNullable(h.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + h.getLocalAddress().getPort());
		String yol = h.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		String sorgu = h.getRequestURI().getRawQuery();
		if (sorgu != null)
			for (String p : sorgu.split("&")) {
				String[] kv = p.split("=", 2);
				q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		byte[] govde;
		String tur = "text/xml; charset=utf-8";
		String x = cevap(yol, q);
		if (x != null) {
			if (!yol.equals("/version"))
				x = "<sonuc>" + x + "</sonuc>";
			govde = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + x).getBytes(StandardCharsets.UTF_8);
		} else if (yol.startsWith("/resim/") && yol.endsWith(".png")) {
			govde = resim(yol);
			tur = "image/png";
		} else {
			h.sendResponseHeaders(404, -1);
			h.close();
			return;
		}
		h.getResponseHeaders().set("Content-Type", tur);
		h.sendResponseHeaders(200, govde.length);
		try (OutputStream o = h.getResponseBody()) {
			o.write(govde);
		}
	}

	public static HttpServer baslat(String veriDosyasi, int port, int surum) {
		try {
			HaberSunucusu s = new HaberSunucusu(veriDosyasi, surum);
			HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			h.createContext("/", s::isle);
			h.start();
			return h;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		HttpServer h = baslat(args.length > 2 ? args[2] : "stubs/server/veri.txt", args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Integer.parseInt(args[1]) : 1);
		System.out.println("http://127.0.0.1:" + h.getAddress().getPort());
	}
}
