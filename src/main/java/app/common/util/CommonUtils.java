/*
 * Collects unrelated static helpers: modular integer arithmetic, HTTP method and status
 * classification, writing the app settings to SharedPreferences, Kotlin-style collection, class
 * and laziness helpers, thread and executor utilities, and a TLS socket factory that pins
 * certificates through a Crashlytics pinning provider. The methods share no state and need no call
 * order; positiveMod feeds modDistance, and isBodyMethod feeds isBodylessMethod. Several helpers
 * end their null-argument branch with Intrinsics.checkNotNullParameter, which throws, so a null
 * argument there always ends in an exception rather than a return value.
 */
package app.common.util;

import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsPinningInfoProvider;

import app.common.PrefKey;
import app.courses.model.Roster;
import app.courses.model.Settings2;

import io.fabric.sdk.android.services.network.PinningTrustManager;
import io.fabric.sdk.android.services.network.SystemKeyStore;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import java.io.Closeable;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.HttpUrl;

/**
 * Common function set
 */
public class CommonUtils {

    /**
     * Java's % keeps the dividend's sign, so a negative remainder is shifted up by j; for j > 0
     * the result lies in [0, j). For example, positiveMod(-7, 3): -7 % 3 = -1, and -1 + 3 = 2. A j
     * of zero throws ArithmeticException.
     */
    public static int positiveMod(int i, int j) {
        int remainder = i % j;
        return remainder < 0 ? remainder + j : remainder;
    }

    /**
     * Accepts every method isBodyMethod accepts, plus the five names listed here; matching is
     * case-sensitive, and a null method throws NullPointerException.
     */
    public static boolean isBodylessMethod(String httpMethod) {
        return isBodyMethod(httpMethod)
                || httpMethod.equals("OPTIONS")
				|| httpMethod.equals("DELETE")
				|| httpMethod.equals("PROPFIND")
				|| httpMethod.equals("MKCOL")
				|| httpMethod.equals("LOCK");
    }

    public static boolean isBodyMethod(String httpMethod) {
        return httpMethod.equals("POST")
				|| httpMethod.equals("PUT")
				|| httpMethod.equals("PATCH")
				|| httpMethod.equals("PROPPATCH")
				|| httpMethod.equals("REPORT");
    }

    /**
     * Always sets is_first_save_done to true alongside the settings. commit() writes
     * synchronously, so the values are stored when the method returns; settings2.appSetting must
     * be non-null.
     */
    public static void saveAppSetting(SharedPreferences.Editor editor, Settings2 settings2) {
        editor.putBoolean(PrefKey.is_first_save_done.name(), true);
        editor.putBoolean(PrefKey.is_allow_post_timeline.name(), settings2.appSetting.isAllowPostTimeline);
        editor.putBoolean(PrefKey.is_allow_view_others_card.name(), settings2.appSetting.isAllowViewOthersCard);
        editor.putBoolean(PrefKey.is_allow_study_card_comment.name(), settings2.appSetting.isAllowStudyCardComment);
        editor.putBoolean(PrefKey.is_allow_ranking.name(), settings2.appSetting.isAllowRanking);
        editor.putString(PrefKey.app_color_header.name(), settings2.appSetting.appColorHeader);
        editor.putString(PrefKey.app_color_header_text.name(), settings2.appSetting.appColorHeaderText);
        editor.putString(PrefKey.app_color_main.name(), settings2.appSetting.appColorMain);
        editor.putString(PrefKey.app_color_back.name(), settings2.appSetting.appColorBack);
        editor.putString(PrefKey.app_logo_url.name(), settings2.appSetting.appLogoUrl);
        editor.commit();
        Log.e("saveAppSetting", "Complete");
    }

    public static final <T> List<T> singletonListOf(T t) {
        List<T> singletonList = Collections.singletonList(t);
        Intrinsics.checkExpressionValueIsNotNull(singletonList, "java.util.Collections.singletonList(element)");
        return singletonList;
    }

    /**
     * Forward distance from value2 to value1 on a ring of size modulus. For example,
     * modDistance(1, 11, 12) reduces to 1 - 11 = -10, which positiveMod turns into 2.
     */
    public static final int modDistance(int value1, int value2, int modulus) {
        return positiveMod(positiveMod(value1, modulus) - positiveMod(value2, modulus), modulus);
    }

    /**
     * The initializer runs on the first read of the Lazy's value, not here; a null initializer
     * throws instead of returning.
     */
    public static final <T> Lazy<T> lazy(Function0<? extends T> function0) {
        if (function0 != null) {
            return LazyKt.lazy(function0);
        }
        Intrinsics.checkNotNullParameter(function0, "initializer");
        throw null;
    }

    /** Bits of defaultsMask mark the arguments that take their default value. */
    public static Thread startThread(boolean start, boolean isDaemon, ClassLoader classLoader, String name, int priority, Function0 block, int defaultsMask) {
        Thread thread;
        // Mask value 1 forces start, 2 non-daemon, 4 no class loader, 8 no name and 16 priority
        // -1. A mask of 31 therefore ignores every passed option and yields a started, unnamed,
        // non-daemon thread.
        if ((defaultsMask & 1) != 0) {
            start = true;
        }
        if ((defaultsMask & 2) != 0) {
            isDaemon = false;
        }
        if ((defaultsMask & 4) != 0) {
            classLoader = null;
        }
        if ((defaultsMask & 8) != 0) {
            name = null;
        }
        if ((defaultsMask & 16) != 0) {
            priority = -1;
        }
        // Each option is applied only when set, so the thread otherwise keeps what it inherits
        // from its creator. start comes last because setDaemon throws once a thread is running.
        if (block != null) {
            thread = new Thread(block::invoke);
            if (isDaemon) {
                thread.setDaemon(true);
            }
            // The default -1 is skipped here, leaving the inherited priority in place.
            if (priority > 0) {
                thread.setPriority(priority);
            }
            if (name != null) {
                thread.setName(name);
            }
            if (classLoader != null) {
                thread.setContextClassLoader(classLoader);
            }
            if (start) {
                thread.start();
            }
            return thread;
        }
        Intrinsics.checkNotNullParameter(block, "block");
        throw null;
    }

    /**
     * Both case mappings are compared because some characters match in only one of them. With
     * ignoreCase false, ('a', 'A') is false; with it true, it is true.
     */
    public static final boolean equalsIgnoreCase(char c, char c2, boolean ignoreCase) {
        if (c == c2) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        return Character.toUpperCase(c) == Character.toUpperCase(c2) || Character.toLowerCase(c) == Character.toLowerCase(c2);
    }

    /**
     * Null key managers and a null random source leave those to the platform defaults. The single
     * PinningTrustManager, built from the provider's key store stream and password, decides
     * whether server certificates are accepted.
     */
    public static final SSLSocketFactory createPinnedSocketFactory(CrashlyticsPinningInfoProvider crashlyticsPinningInfoProvider) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext instance = SSLContext.getInstance("TLS");
        SystemKeyStore keyStore = new SystemKeyStore(crashlyticsPinningInfoProvider.getKeyStoreStream(), crashlyticsPinningInfoProvider.getKeyStorePassword());
        instance.init(null, new TrustManager[]{new PinningTrustManager(keyStore, crashlyticsPinningInfoProvider)}, null);
        return instance.getSocketFactory();
    }

    /**
     * Lets callers presize a result: a Collection reports its exact size, while any other Iterable
     * returns defaultSize without being walked.
     */
    public static final <T> int collectionSizeOrDefault(Iterable<? extends T> iterable, int defaultSize) {
        if (iterable != null) {
            return iterable instanceof Collection ? ((Collection) iterable).size() : defaultSize;
        }
        Intrinsics.checkNotNullParameter(iterable, "$this$collectionSizeOrDefault");
        throw null;
    }

    /**
     * Scans from the end so the latest member with status 0 wins. An empty list, or one with no
     * such member, gives null; a null list throws NullPointerException.
     */
    public static Roster.Member findLastOkResponse(ArrayList<Roster.Member> rosterArrayList) {

		Roster.Member lastOkResponse = null;
        for (int i = rosterArrayList.size() - 1; i >= 0; i--) {
            if (rosterArrayList.get(i).status == 0) {
                return rosterArrayList.get(i);
            }
        }
        return lastOkResponse;
    }

	/** Closes the closeable; a failure while closing is added as suppressed to the given cause. */
	public static final void closeFinally(Closeable closeable, Throwable cause) throws IOException {
		// A null closeable is ignored. With no cause, a close error propagates to the caller; with
		// a cause, that error is only attached to it.
		if (closeable != null) {
			if (cause == null) {
				closeable.close();
			} else {
				try {
					closeable.close();
				} catch (Throwable closeException) {
					PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(cause, closeException);
				}
			}
		}
	}

	public static final <T> Class<T> javaObjectClass(KClass<T> kClass) {
		if (kClass != null) {
			// The cast requires a ClassReference. Primitive classes are swapped for their wrapper,
			// so int gives Integer, and other classes are returned unchanged.
			Class javaClass = ((ClassReference) kClass).getJClass();
			if (javaClass.isPrimitive()) {
				Class boxedClass = javaClass;
				String name = javaClass.getName();
				// Dispatches on the name's hash, then confirms with equals because distinct
				// strings can share a hash; an unmatched name leaves the primitive class.
				switch (name.hashCode()) {
					case -1325958191:
						if (name.equals("double")) {
							boxedClass = Double.class;
							break;
						}
						break;
					case 104431:
						if (name.equals("int")) {
							boxedClass = Integer.class;
							break;
						}
						break;
					case 3039496:
						if (name.equals("byte")) {
							boxedClass = Byte.class;
							break;
						}
						break;
					case 3052374:
						if (name.equals("char")) {
							boxedClass = Character.class;
							break;
						}
						break;
					case 3327612:
						if (name.equals("long")) {
							boxedClass = Long.class;
							break;
						}
						break;
					case 3625364:
						if (name.equals("void")) {
							boxedClass = Void.class;
							break;
						}
						break;
					case 64711720:
						if (name.equals("boolean")) {
							boxedClass = Boolean.class;
							break;
						}
						break;
					case 97526364:
						if (name.equals("float")) {
							boxedClass = Float.class;
							break;
						}
						break;
					case 109413500:
						if (name.equals("short")) {
							boxedClass = Short.class;
							break;
						}
						break;
				}
				return boxedClass;
			}
			return javaClass;
		}
		Intrinsics.checkNotNullParameter(kClass, "$this$javaObjectType");
		throw null;
	}

	/** Returns the encoded path of the url, followed by "?" and the encoded query if there is one. */
	public static String requestPath(HttpUrl url) {
		String path = url.encodedPath();
		String query = url.encodedQuery();
		return query != null ? path + "?" + query : path;
	}

	//========================================================

	public static final ThreadFactory namedThreadFactory(final String str) {
		// Each factory owns its counter, starting at 1, so threads are named str1, str2 and so on;
		// getAndIncrement keeps names unique under concurrent creation.
		final AtomicLong atomicLong = new AtomicLong(1);
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				return new Thread(runnable, str + atomicLong.getAndIncrement());
			}
		};
	}

	public static final void addExecutorShutdownHook(final String str, final ExecutorService executorService) {
		// Each call registers a separate hook, so two calls for one executor add two hooks.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				// Waits up to 2 seconds for running tasks, then stops the rest.
				try {
					executorService.shutdown();
					if (!executorService.awaitTermination(2, TimeUnit.SECONDS)) {
						executorService.shutdownNow();
					}
				} catch (InterruptedException e) {
					// An interrupted wait cancels the remaining tasks at once.
					executorService.shutdownNow();
				}
			}
		}, "Crashlytics Shutdown Hook for " + str));
	}

	/** Throws an ArithmeticException signalling that an index overflowed.*/

	public static final void throwIndexOverflow() {
		throw new ArithmeticException("Index overflow has happened.");
	}

	/** Returns the last valid index of the array.*/

	public static final <T> int lastIndexOfArray(T[] array) {
		if (array != null) {
			// An empty array gives -1.
			return array.length - 1;
		}
		Intrinsics.checkNotNullParameter(array, "$this$lastIndex");
		throw null;
	}

	/** Returns an int array containing all elements of this array.*/

	public static final int[] toIntArray(Integer[] numbers) {
		if (numbers != null) {
			int[] result = new int[numbers.length];
			int length = result.length;
			for (int i = 0; i < length; i++) {
				// Unboxing a null element throws NullPointerException.
				result[i] = numbers[i];
			}
			return result;
		}
		Intrinsics.checkNotNullParameter(numbers, "$this$toIntArray");
		throw null;
	}

    //============================================================

	/** Maps a HTTP Status Code to a group
	 *
	 * @param statusCode HTTP Status Code
	 * @return 0 for 2XX and 4XX codes, 1 for all others
	 */
	public static int statusCodeGroup(int statusCode) {
        // Values below 200 and from 500 up fall through to 1; for example, 404 gives 0, while 302
        // and 503 give 1.
        if (statusCode >= 200 && statusCode <= 299) {
            return 0;
        }

        if (statusCode >= 300 && statusCode <= 399) {
            return 1;
        }

        if (statusCode >= 400 && statusCode <= 499) {
            return 0;
        }

        return 1;
    }

}
