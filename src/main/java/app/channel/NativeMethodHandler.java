/*
 * Answers platform method calls for document backups, sharing and the keep-screen-on flag, and
 * reads legacy record files from a document tree the user picks. onMethodCall checks the
 * arguments, stores a DocumentRequest in pendingRequest and launches a system picker. busy and
 * pendingRequest together stop a second document operation from starting. readLegacyBackup walks
 * the tree with listChildDocuments, reads the chosen files under size caps and decodes them as
 * strict UTF-8. The host field is cast to an Activity for resolvers and windows and to a
 * Spatializer in canSpatialize, so each method needs host to hold the matching type.
 */
package app.channel;


import android.app.Activity;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.Spatializer;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.WindowManager;

import app.bridge.DocumentInfo;
import app.bridge.DocumentRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import kotlin.Pair;
import kotlin.text.Charsets;
import kotlin.collections.SetsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import androidx.media3.common.Format;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import androidx.media3.common.util.Util;

/** Handles platform method calls and reads legacy records from document trees. */
public final class NativeMethodHandler
extends Object
implements MethodChannel.MethodCallHandler
{
	/** Blocks new document operations while set. */
	public boolean busy;

	/** The host activity; also holds the spatializer or the restoration data depending on use. */
	public Object host;

	public Object executor;

	/** The currently running document request. */
	public Object pendingRequest;

	/** Whether audio of the given format can be spatialized. */
	public boolean canSpatialize(@androidx.annotation.NonNull androidx.media3.common.AudioAttributes audioAttributes,
	                             @androidx.annotation.NonNull Format audioFormat)
	{
		// A 16-channel E-AC3 JOC stream is looked up as 12 channels, and any other format uses its
		// own channel count. Example: channelCount 16 with that MIME type passes 12 to
		// getAudioTrackChannelConfig.
		final var mimeType = audioFormat.sampleMimeType;
		final var channelCount = audioFormat.channelCount;
		final var channelMask = Util
			.getAudioTrackChannelConfig("audio/eac3-joc".equals(mimeType) && channelCount == 16
			? 12
			: channelCount);
		// A count the lookup cannot map gives CHANNEL_INVALID, and the format is then reported as
		// not spatializable without asking the Spatializer.
		if (channelMask == AudioFormat.CHANNEL_INVALID) return false;

		// The query format is always 16-bit PCM; only the channel layout and the sample rate come
		// from the media format.
		final var frameworkAudioFormat = new AudioFormat.Builder()
			.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
			.setChannelMask(channelMask);
		final var sampleRate = audioFormat.sampleRate;
		// A rate of -1 marks the value as unset, so the builder keeps its own default rate.
		if (sampleRate != -1) frameworkAudioFormat.setSampleRate(sampleRate);
		// host must hold a Spatializer here. The media3 attributes are unwrapped to the framework
		// AudioAttributes that canBeSpatialized takes.
		return ((Spatializer)host).canBeSpatialized((AudioAttributes)audioAttributes.getAudioAttributesV21().audioAttributes, frameworkAudioFormat.build());
	}

	/**
	 * Puts the given array into a mutable map under data, with enabled set to true; the array is
	 * stored as passed, not copied.
	 */
	public static HashMap toResultMap(final byte[] data)
	{
		final var result = new HashMap<String, Object>();
		result.put("enabled", true);
		result.put("data", data);
		return result;
	}
	/** Reads the legacy record files and the cached intro files of a document tree. */
	public Map readLegacyBackup(final Uri folder)
	{
		try {
		// The tree's own document id is the starting point. If the root holds a directory named
		// saves, records are read from there; otherwise they are read from the root itself.
		final var folderId = DocumentsContract.getTreeDocumentId(folder);
		final var children = listChildDocuments(folder, this, folderId);
		final var savesFolder = children.stream()
			.filter(it -> it.isDirectory && it.documentName.equals("saves")).findFirst();
		final var recordFolder = savesFolder.isPresent()
			? listChildDocuments(folder, this, savesFolder.get().documentId)
			: children;
		// Only these four exact, case-sensitive names count as records, and directories with those
		// names are ignored.
		final var saveFiles = recordFolder.stream()
			.filter(it -> !it.isDirectory && SetsKt.setOf(new String[] {
                "bookshelf_local.wk8",
                "read_saves.wk8",
                "read_saves_v1.wk8",
                "search_history.wk8",
              }).contains(it.documentName))
			.toList();
		// A tree with none of the record files fails before any file is opened.
		if (saveFiles.isEmpty()) throw new IllegalArgumentException("No legacy records");

		// The intro folder is looked up next to the record files.
		final var introFolder = recordFolder.stream()
			.filter(it -> it.isDirectory && it.documentName.equals("intro")).findFirst();
		// An intro file name must be a number from 1 to 10 digits with no leading zero, followed
		// by -volume.xml. For example, 12-volume.xml passes and 012-volume.xml does not. Without
		// an intro folder the list is empty.
		final List<DocumentInfo> introFiles = (introFolder.isPresent()
			? listChildDocuments(folder, this, introFolder.get().documentId).stream()
				.filter(entry -> !entry.isDirectory
					             && Pattern.compile("[1-9][0-9]{0,9}-volume\\.xml")
					                       .matcher(entry.documentName).matches()).toList()
			: List.<DocumentInfo>of());
		final var decodedDocuments = new LinkedHashMap<String, Object>();
		int skippedFiles = 0;
		// totalBytes counts only files that were kept and decoded, so skipped files do not use up
		// the 8 MiB total.
		int totalBytes = 0;
		final var documents = new ArrayList<DocumentInfo>(saveFiles.size() + introFiles.size());
		documents.addAll(saveFiles);
		documents.addAll(introFiles);
		for (final var file : documents)
        {
			// If the resolver returns a null stream, the file is passed over without being counted
			// as skipped.
			final InputStream inputStream = ((Activity)host).getContentResolver()
				.openInputStream(DocumentsContract
					.buildDocumentUriUsingTree(folder, file.documentId));
			if (inputStream != null) {
				byte[] retainedBytes;
				// try-with-resources closes the stream on every exit, including the throw when a
				// record is too large.
				try (var stream = inputStream)
                {
					final var output = new ByteArrayOutputStream();
					final var buffer = new byte[8192];
					while (true) {
						final var count = stream.read(buffer);
						if (count < 0) {
							retainedBytes = output.toByteArray();
							break;
						}
						// The caps are 4 MiB per file and 8 MiB across kept files. Example: with 7
						// MiB already kept, a file that grows past 1 MiB trips the total cap even
						// though it is under 4 MiB.
						if (output.size() + count > 4194304
                            || output.size() + totalBytes + count > 8388608)
                        {
                          // A saved-record overage rejects; cached intros are only skipped.
                          if (saveFiles.contains(file)) throw new IllegalArgumentException("Records too large");
                          // An intro file over a cap is counted as skipped, and its partial bytes
                          // are dropped.
                          ++skippedFiles;
                          retainedBytes = null;
                          break;
                        }
						output.write(buffer, 0, count);
					}
				}
				final byte[] bytes = retainedBytes;
				if (bytes != null) try {
					// The decoder reports malformed or unmappable input instead of replacing it. A
					// file that is not valid UTF-8 therefore reaches the catch and is counted as
					// skipped rather than imported with replacement characters.
					final var text = Charsets.UTF_8.newDecoder()
                                         .onMalformedInput(CodingErrorAction.REPORT)
                                         .onUnmappableCharacter(CodingErrorAction.REPORT)
                                         .decode(ByteBuffer.wrap(bytes)).toString();
					// Bytes are added to the running total only after a successful decode.
					totalBytes += bytes.length;
					decodedDocuments.put(file.documentName, MapsKt.mapOf(new Pair[] {
                        new Pair("text", text),
                        new Pair("modifiedAt", file.modifiedTime)
                    }));
				} catch (Exception ignored) {
					++skippedFiles;
				}
			}
		}
		// Success needs at least one record file decoded. Intro files alone do not count, and in
		// that case the method throws.
		if (saveFiles.stream().anyMatch(it -> decodedDocuments.containsKey(it.documentName)))
			return MapsKt.mapOf(new Pair[] {
                new Pair("documents", decodedDocuments),
                new Pair("skippedFiles", skippedFiles)
            });
        else throw new IllegalArgumentException("No readable legacy records");
		} catch (IOException e) {
			// IOExceptions from listing or reading escape unchanged even though the method
			// declares none. sneakyThrow never returns; the throw keyword here only satisfies the
			// compiler.
			throw NativeMethodHandler.<RuntimeException>sneakyThrow(e);
		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		// The cast to the erased type T is not checked at runtime, so the original checked
		// exception is thrown as it is.
		throw (T) thrown;
	}

	@Override public void onMethodCall(final MethodCall call,
	                        final MethodChannel.Result result)
	{
		final var activity = (Activity)host;
		final var method = call.method;
		if (method == null) {
			result.notImplemented();
			return;
		}
		switch (method) {
		case "importLegacyData":
		case "importBackup":
		case "exportBackup": {
			// A second document call is refused while a request is pending or busy is set, so each
			// picker launch has exactly one stored request.
			if (pendingRequest != null || busy) {
				result.onError("busy", "A document operation is already active", null);
				return;
			}
			final var exporting = method.equals("exportBackup");
			final var exportText = exporting ? (String)call.argument("text") : null;
			final var importLegacyData = method.equals("importLegacyData");
			if (exporting) {
				// The limit is measured in UTF-8 bytes, not characters. A missing text argument is
				// rejected the same way.
				if (exportText == null || exportText.getBytes(Charsets.UTF_8).length > 4194304) {
					result.onError("size", "Backup exceeds the document limit", null);
					return;
				}
			}
			// Legacy import picks a whole tree, backup import opens one document, and export
			// creates one. exportText is non-null only when exporting.
			final var intent = new Intent(
				importLegacyData
					? Intent.ACTION_OPEN_DOCUMENT_TREE
					: exportText == null
						? Intent.ACTION_OPEN_DOCUMENT
						: Intent.ACTION_CREATE_DOCUMENT
			);
			if (!importLegacyData) {
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// Export proposes a JSON document named from the name argument. Import accepts any
				// type but offers JSON, plain text and octet-stream as the preferred types.
				intent.setType(exporting ? "application/json" : "*/*");
				if (!exporting)
					intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
						"application/json",
						"text/plain",
						"application/octet-stream"
					});
				else intent.putExtra(Intent.EXTRA_TITLE,
				                     Objects.requireNonNullElse((String)call.argument("name"),
				                                                "wenku8-backup.json"));
			}
			// The request is stored before launching and holds the Result, which stays unanswered
			// until the picker returns. If the launch throws, the request is cleared so later
			// calls are not refused as busy.
			pendingRequest = new DocumentRequest(result, exportText, importLegacyData);
			try {
				activity.startActivityForResult(intent, 8019);
			} catch (final Exception ignored) {
				pendingRequest = null;
				result.onError("picker", "Document picker could not open", null);
			}
			return;
		}

		case "shareText":
			{
			  final var text = Objects.requireNonNullElse((String)call.argument("text"), "");
			  // Text that StringsKt.isBlank accepts, or text longer than 10000 characters, is rejected.
			  if (!StringsKt.isBlank(text) && text.length() <= 10000) {
				  try {
					final Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, text);
					// Success is reported as soon as the chooser starts, not when the user
					// finishes sharing.
					final var shareIntent = Intent.createChooser(sendIntent, "分享图书");
					activity.startActivity(shareIntent);
					result.onSuccess(null);
				  } catch (Exception e) {
					result.onError("share", "Share sheet did not open", null);
				  }
			  } else result.onError("input", "Invalid share text", null);
		   }
		   break;

		case "keepScreenOn": {
			// Only an argument equal to Boolean true sets the flag; false, null or any other value
			// clears it.
			if (Objects.equals(call.arguments, true))
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			result.onSuccess(null);
		} break;

		case "getKeepScreenOn": {
			// Reports whether the flag is currently set on the window, whichever code set it.
			result.onSuccess((activity.getWindow().getAttributes().flags
                              & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		} break;

		// Unknown method names get notImplemented, the same answer as a null name.
		default:
			result.notImplemented();
			break;
		}
	}

	/** Lists the child documents of a document in a tree. */
    public static ArrayList<DocumentInfo>
      listChildDocuments(Uri folder,
                         @androidx.annotation.NonNull NativeMethodHandler handler,
                         String folderId) throws IOException
    {
		final var children = DocumentsContract
			.buildChildDocumentsUriUsingTree(folder, folderId);
		// Rows are read back by index, so the columns must stay in this order: id, display name,
		// MIME type, last modified.
		final var projection = new String[] {
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED
        };
		try (var cursor = ((Activity)handler.host).getContentResolver().query(children, projection, null, null, null))
        {
          // A null cursor means the provider gave no answer, and it is turned into an exception.
          if (cursor == null) throw new IllegalStateException("Folder is not readable");
          final var documents = new ArrayList<DocumentInfo>();
          while (cursor.moveToNext()) {
            // The cap is checked before each add, so a folder with more than 10000 children throws
            // instead of being cut short.
            if (documents.size() >= 10000) throw new IllegalStateException("Folder too large");
            // A child counts as a directory only when its MIME type is exactly the directory type.
            documents.add(new DocumentInfo(
              cursor.getString(0),
              cursor.getString(1),
              Objects.equals(cursor.getString(2), DocumentsContract
                .Document.MIME_TYPE_DIR), cursor.getLong(3)));
          }
          return documents;
        }
	}
}
