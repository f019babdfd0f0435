/*
 * Splits text held in a ByteBuffer into lines at the byte level. It handles UTF-16LE, UTF-16BE
 * and, by default, single-byte encodings such as UTF-8, where a line ends at LF, CR or CRLF.
 * readLineBytes walks forward from a line start, readLineBytesEndingAt walks backward from a
 * line's last byte, and isLineStart and isLineEnd test a position against the same terminators.
 * formatText uses the forward reader to pass each UTF-8 line through ParagraphFormatter, and
 * detectCharset guesses the encoding of a file.
 */
package com.zaldeto.baselib.utils;

import android.text.TextUtils;

import com.zaldeto.baselib.widget.readview.ParagraphFormatter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TxtUtils {

    public static final String ENCODING_UTF8 = "UTF-8";
    private static final String TAG = "TxtUtils";

    /**
     * 判断是否是空行
     *
     */
    public static boolean isEmptyLine(String text) {
        // After blanks are removed, a line still counts as empty when it is just \n, \r or \r\r.
        String withoutBlanks = TextMeasure.removeBlank(text);
        return TextUtils.isEmpty(withoutBlanks) ||
                withoutBlanks.equals("\n") || withoutBlanks.equals("\r") || withoutBlanks.equals("\r\r");
    }

	/**
	 * 对txt文本逐行做排版处理
	 */
	public static String formatText(String text) {
		String result;
		if (TextUtils.isEmpty(text)) {
			result = "";
		} else {
			StringBuilder formatText = new StringBuilder();
			String line;
			try {
				byte[] txtBytes = text.getBytes(ENCODING_UTF8);
				ByteBuffer bb = ByteBuffer.wrap(txtBytes);
				int sTxtIndex = 0;
				while (sTxtIndex < txtBytes.length) {
					// Each call returns at least one byte while sTxtIndex is inside the buffer, so
					// the loop always advances. UTF-8 never uses the CR or LF byte values inside
					// multi-byte sequences, so each slice decodes to whole characters.
					byte[] bytes = readLineBytes(sTxtIndex, bb, ENCODING_UTF8);
					sTxtIndex += bytes.length;
					line = new String(bytes, ENCODING_UTF8);
					line = ParagraphFormatter.format(line);
					// Lines that ParagraphFormatter turns into empty strings are dropped.
					if (!TextUtils.isEmpty(line)) {
						formatText.append(line);
					}
				}
			} catch (UnsupportedEncodingException e) {
				DebugLog.error(TAG, "formatTxt(String text) param \"text\" is not UTF-8");
				return text;
			}
			result = formatText.toString();
			// If the input ended with a newline and the formatted output does not, one \n is
			// appended so the trailing line break is kept.
			if (!TextUtils.isEmpty(result)
					&& !TextMeasure.endsWithNewLine(result)
					&& TextMeasure.endsWithNewLine(text)) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(result);
				stringBuilder.append("\n");
				result = stringBuilder.toString();
			}
		}
		return result;
	}

    /**
     * 查找以 endIndex 指向那个字符结尾的这一行的字节数组
     */
    public static byte[] readLineBytesEndingAt(int endIndex, ByteBuffer bb, String encoding) {
        int startIndex;
        switch (encoding) {
            case "UTF-16LE":
                if (endIndex >= 1) {
                    // The scan steps back one byte at a time until the two bytes ending at
                    // startIndex are 0x0A 0x00, a little-endian LF. The pair at endIndex itself is
                    // skipped, so a line that ends in LF is not cut at its own terminator.
                    startIndex = endIndex;
                    while (startIndex >= 1 && startIndex < bb.limit()) {
                        byte b0 = bb.get(startIndex);
                        byte b1 = bb.get(startIndex - 1);
                        if (b1 == 10 && b0 == 0 && startIndex != endIndex) {
                            break;
                        }
                        startIndex -= 1;
                    }
                } else {
                    startIndex = 0;
                }
                break;
            case "UTF-16BE":
                if (endIndex >= 1) {
                    startIndex = endIndex;
                    while (startIndex >= 1 && startIndex < bb.limit()) {
                        byte b0 = bb.get(startIndex);
                        byte b1 = bb.get(startIndex - 1);
                        if (b1 == 0 && b0 == 10 && startIndex != endIndex) {
                            break;
                        }
                        startIndex -= 1;
                    }
                } else {
                    startIndex = 0;
                }

                break;
            default:
                // The scan walks back from endIndex to the nearest earlier CR or LF. It stops at
                // index 0 without inspecting that byte.
                startIndex = endIndex;
                while (startIndex > 0 && startIndex < bb.limit()) {
                    byte b = bb.get(startIndex);
                    if (b == 13 && startIndex != endIndex) {
                        break;
                    } else if (b == 10 && startIndex != endIndex) {
                        break;
                    } else {
                        startIndex -= 1;
                    }
                }
                break;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        byte[] bytes;
        // When the scan reached 0, the line is bytes 0 through endIndex; otherwise it is the bytes
        // after the terminator at startIndex, up to endIndex. For ab\ncd with endIndex 4, the scan
        // stops at the LF at index 2, so len = 2 and the result is cd.
        if (startIndex == 0) {
            // 第一行情况
            bytes = new byte[endIndex + 1];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = bb.get(i);
            }
        } else {
            // 每行长度
            int len = endIndex - startIndex;
            bytes = new byte[len];
            for (int i = 1; i <= bytes.length; i++) {
                bytes[i - 1] = bb.get(startIndex + i);
            }
        }
        return bytes;
    }

    /**
     * 读取从 startIndex 开始的一行字节，包括行尾换行符
     */
    public static byte[] readLineBytes(int startIndex, ByteBuffer bb, String encoding) {
        List<Byte> lineBytes = new ArrayList<>();
        switch (encoding) {
            case "UTF-16LE":
                // With fewer than three bytes left, the rest is copied as is. Otherwise bytes are
                // read in pairs, and reading stops after the pair 0x0A 0x00.
                if (bb.limit() - startIndex - 1 < 2) {
                    for (int i = 0; i < bb.limit() - startIndex; i++) {
                        lineBytes.add(i, bb.get(startIndex + i));
                    }
                } else {
                    for (int i = 0; i < bb.limit() - startIndex - 1; i++) {
                        byte b = bb.get(startIndex + i);
                        lineBytes.add(i, b);
                        // This manual increment plus the loop's own increment moves i by two,
                        // which keeps reads aligned to two-byte code units.
                        i += 1;
                        b = bb.get(startIndex + i);
                        lineBytes.add(i, b);
                        if (lineBytes.get(i - 1) == 10 && b == 0) {
                            break;
                        }
                    }
                }
                break;
            case "UTF-16BE":
                if (bb.limit() - startIndex - 1 < 2) {
                    for (int i = 0; i < bb.limit() - startIndex; i++) {
                        lineBytes.add(i, bb.get(startIndex + i));
                    }
                } else {
                    for (int i = 0; i < bb.limit() - startIndex - 1; i++) {
                        byte now = bb.get(startIndex + i);
                        lineBytes.add(i, now);
                        i += 1;
                        byte next = bb.get(startIndex + i);
                        lineBytes.add(i, next);
                        if (now == 0 && next == 10) {
                            break;
                        }
                    }
                }
                break;
            default:
                for (int i = 0; i < bb.limit() - startIndex; i++) {
                    byte b = bb.get(startIndex + i);
                    lineBytes.add(i, b);

                    // A CR ends the line. A following LF is included so that CRLF stays with the
                    // first line, and any other byte after the CR is left for the next call. For
                    // example, ab\r\ncd read from 0 gives 4 bytes, and the next call starts at 4.
                    if (b == 13) {
                        i += 1;
                        if (i < bb.limit() - startIndex) {
                            b = bb.get(startIndex + i);
                            if (b == 10) {
                                lineBytes.add(i, b);
                            }
                        }
                        break;
                    } else if (b == 10) {
                        break;
                    }
                }
                break;
        }

        byte[] bytes = new byte[lineBytes.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = lineBytes.get(i);
        }
        return bytes;
    }

    /**
     * 当前位置是不是行的开始位置
     */
    public static boolean isLineStart(int index, ByteBuffer bb, String encoding) {
        // Index 0 always starts a line. Any other index starts a line only when the bytes just
        // before it are a terminator.
        if (index == 0) {
            return true;
        }
        boolean lineStart;
        switch (encoding) {
            case "UTF-16LE":
                if (index < 2 || index > bb.limit()) {
                    lineStart = false;
                } else {
                    byte b0 = bb.get(index - 2);
                    byte b1 = bb.get(index - 1);
                    lineStart = b0 == 10 && b1 == 0;
                }
                break;
            case "UTF-16BE":
                if (index < 2 || index > bb.limit()) {
                    lineStart = false;
                } else {
                    byte b0 = bb.get(index - 2);
                    byte b1 = bb.get(index - 1);
                    lineStart = b0 == 0 && b1 == 10;
                }
                break;
            default:
                if (index < 1 || index > bb.limit()) {
                    lineStart = false;
                } else {
                    byte now = bb.get(index - 1);
                    // Either a CR or an LF before the index counts. Inside a CRLF pair, the LF's
                    // own position is therefore also reported as a line start.
                    if (now == '\r') {
                        lineStart = true;
                    } else {
                        lineStart = now == '\n';
                    }
                }
                break;
        }
        return lineStart;
    }

    /**
     * 当前位置是不是行的结束位置
     */
    public static boolean isLineEnd(int index, ByteBuffer bb, String encoding) {
        // The last byte of the buffer always ends a line, whatever its value.
        return index == bb.limit() - 1 || isLineStart(index + 1, bb, encoding);
    }

    /**
     * 获取一个File的编码格式
     */
	public static String detectCharset(File file) {
		String charset = "UTF-8";
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
			CharsetSniffer sniffer = new CharsetSniffer();

			// The first candidate from CharsetSniffer wins. When there is no candidate, or an
			// exception occurs before one is read, UTF-8 is returned.
			String[] charsets = sniffer.detectDefault(bis);
			if (charsets != null && charsets.length > 0) {
				charset = charsets[0];
			} else {
				charset = "UTF-8";
			}
			bis.close();
		} catch (Exception e) {
			DebugLog.printStackTraceIfDebug(e);
		}
		DebugLog.info("getCharset","resultCharset:"+charset);
		return charset;
	}
}
