/*
 * Sends authenticated JSON requests through a shared Volley queue and routes the results back to a
 * ResponseCallback. Each public verb method trims the URL, replaces spaces with %20, and hands it
 * to one of three paths. enqueue delivers through this object's own listener methods to onSuccess
 * or onError. executeAsync delivers successes to onResponse together with a caller-supplied enum
 * id. getSync blocks on a RequestFuture and returns the JSON or null. Every path first installs a
 * process-wide TLS socket factory, then picks the queue from the context field, falling back to
 * the activity. On the two non-blocking paths, errors with status 400 or 500 may also show the
 * server's message as a toast before the callback hears of them.
 */
package app.network;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.zenrovel.mosaic.utilities.AppLog;
import com.zenrovel.mosaic.utilities.ToastUtils;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ResponseCallback;

/**
 * Acts as its own Volley success and error listener for requests sent by enqueue; the raw
 * Response.Listener type is why onResponse takes Object and casts it.
 */
public final class VolleyHandler implements Response.ErrorListener, Response.Listener {
   public static final VolleyHandler.Companion companion = new VolleyHandler.Companion();
   private static final String TAG = "MainVolleyActivity";
   private static final int TIMEOUT_MS = 2500;
   private static final int MAX_RETRIES = 1;
   private static final float BACKOFF_MULTIPLIER = 1.0F;
   private static final String ERROR_TAG = "VolleyNetworkHandler";
   /**
    * Reassigned on every request from VolleyManager, so it holds whichever queue the last call
    * resolved; it is null when neither context nor activity is set.
    */
   private RequestQueue requestQueue;
   /**
    * Receives every result; it is set in the constructor, can be replaced through setCallback, and
    * is read only when a response or error arrives, so a change also affects requests already
    * queued.
    */
   private ResponseCallback callback;
   /**
    * Starts as the activity and can be replaced through setContext; it is checked before activity
    * when looking up the queue.
    */
   private Context context;
   /**
    * Used as the fallback for the queue lookup and as the host for toasts; showMessage does
    * nothing when it is null.
    */
   private final Activity activity;

   /**
    * The fragment becomes the callback target when given; otherwise the activity must implement
    * ResponseCallback, or the cast throws ClassCastException here.
    */
   public VolleyHandler(Activity activity, Fragment fragment) {
      this.activity = activity;
      this.context = (Context)activity;
      if (fragment == null) {
         this.callback = (ResponseCallback) activity;
      } else {
         this.callback = (ResponseCallback) fragment;
      }

   }

   /**
    * Blocks the calling thread until the request finishes or 10 seconds pass. It returns the
    * parsed JSON reply, or null after any failure, including invalid body JSON, an HTTP error, a
    * timeout or an interruption.
    */
   private final JSONObject executeSync(String url, String json, String sessionkey, int requestType) {
      try {
         // Install a TLS socket factory for HttpsURLConnection
         SSLContext sslcontext = SSLContext.getInstance("TLS");
         // Null arguments make the context use the default key managers, trust managers and random
         // source.
         sslcontext.init(null, null, null);
         SSLSocketFactory sslSocketFactory = sslcontext.getSocketFactory();
         // This setting is static and covers every HttpsURLConnection opened afterwards in the
         // process, not only this handler's requests.
         HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(sslSocketFactory));
         AppLog.info(TAG, "httpCall=url" + url + "::type" + requestType);
         AppLog.info(TAG, "httpCall=json" + json);
      } catch (Exception ex) {
         // A failure here is only logged; the request is still sent.
         AppLog.logException(ERROR_TAG, ex);
      }

      VolleyManager volleyManager;
      // context is tried first because setContext may have replaced it; activity is used only when
      // context is null.
      if (this.context != null) {
         volleyManager = VolleyManager.companion.getInstance(this.context);
         this.requestQueue = volleyManager != null ? volleyManager.getQueue() : null;
      } else if (this.activity != null) {
         volleyManager = VolleyManager.companion.getInstance(this.activity);
         this.requestQueue = volleyManager != null ? volleyManager.getQueue() : null;
      } else {
         this.requestQueue = null;
      }

      JSONObject jsonObject;
      try {
         // The future serves as both success and error listener, so get either returns the reply
         // or throws with the VolleyError as its cause.
         RequestFuture<JSONObject> future = RequestFuture.newFuture();

         boolean hasBody = false;
         if (json != null) {
            // Trim characters at or below space from both ends
            int end = json.length() - 1;
            int start = 0;
            boolean startFound = false;
            while (start <= end) {
               boolean isBlank = json.charAt(startFound ? end : start) <= ' ';
               if (!startFound) {
                  if (!isBlank) {
                     startFound = true;
                  } else {
                     start++;
                  }
               } else {
                  if (!isBlank) {
                     break;
                  }
                  end--;
               }
            }
            // A body counts only if something other than whitespace or control characters remains.
            // For "  {} ", start ends at 2 and end at 3, leaving "{}"; for "  ", start passes end
            // and the slice is empty.
            hasBody = json.subSequence(start, end + 1).toString().length() > 0;
         }
         // A null or blank string sends an empty object; text that is not a JSON object throws
         // JSONException, which the surrounding catch turns into a null result.
         JSONObject body = hasBody ? new JSONObject(json) : new JSONObject();

         // The request type is the number chosen by the public verb method: 0 for get, 1 for post,
         // 2 for put, 3 for delete.
         AuthJsonRequest postRequest = new AuthJsonRequest(sessionkey, requestType, url, body, future, future);
         // Allows 40 seconds per attempt, with no retries and a backoff multiplier of 1.0.
         postRequest.setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(40L), 0, 1.0F));
         // The tag groups these requests so that a queue-wide cancelAll with TAG can find them.
         postRequest.setTag(TAG);
         RequestQueue queue = this.requestQueue;
         // If no queue was found, requestQueue is null and add throws NullPointerException, which
         // the catch below turns into a null result.
         queue.add((Request)postRequest);
         // The wait is 10 seconds even though the retry policy allows 40, so a reply slower than
         // 10 seconds reaches the caller as null.
         JSONObject response = future.get(10L, TimeUnit.SECONDS);
         AppLog.info(TAG, "response=" + response);
         jsonObject = response;
      } catch (Exception ex) {
         AppLog.logException(ERROR_TAG, ex);
         jsonObject = null;
      }

      return jsonObject;
   }

   /**
    * Sends without blocking and reports through the lambda and anonymous listener built below, so
    * the caller learns of success through onResponse with webserviceId rather than through
    * onSuccess.
    */
   private final void executeAsync(String url, String json, String sessionkey, int requestType, Enum webserviceId) {
      try {
         // Install a TLS socket factory for HttpsURLConnection
         SSLContext sslcontext = SSLContext.getInstance("TLS");
         sslcontext.init(null, null, null);
         SSLSocketFactory sslSocketFactory = sslcontext.getSocketFactory();
         HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(sslSocketFactory));
         AppLog.info(TAG, "httpCall=url" + url + "::type" + requestType);
         AppLog.info(TAG, "httpCall=json" + json);
      } catch (Exception ex) {
         AppLog.logException(ERROR_TAG, ex);
      }

      VolleyManager volleyManager;
      if (this.context != null) {
         volleyManager = VolleyManager.companion.getInstance(this.context);
         this.requestQueue = volleyManager != null ? volleyManager.getQueue() : null;
      } else if (this.activity != null) {
         volleyManager = VolleyManager.companion.getInstance(this.activity);
         this.requestQueue = volleyManager != null ? volleyManager.getQueue() : null;
      } else {
         this.requestQueue = null;
      }

      try {
         boolean hasBody = false;
         if (json != null) {
            // Trim characters at or below space from both ends
            int end = json.length() - 1;
            int start = 0;
            boolean startFound = false;
            while (start <= end) {
               boolean isBlank = json.charAt(startFound ? end : start) <= ' ';
               if (!startFound) {
                  if (!isBlank) {
                     startFound = true;
                  } else {
                     start++;
                  }
               } else {
                  if (!isBlank) {
                     break;
                  }
                  end--;
               }
            }
            hasBody = json.subSequence(start, end + 1).toString().length() > 0;
         }
         JSONObject body = hasBody ? new JSONObject(json) : new JSONObject();

         // Success goes to onResponse tagged with webserviceId; failure goes through the
         // same error handling as plain requests.
         AuthJsonRequest postRequest = new AuthJsonRequest(sessionkey, requestType, url, body,
               (Response.Listener<JSONObject>) response -> deliverResponse(this, webserviceId, response),
               new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                     VolleyHandler.forwardError(VolleyHandler.this, error);
                  }
               });
         postRequest.setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(40L), 0, 1.0F));
         postRequest.setTag(TAG);
         RequestQueue queue = this.requestQueue;
         queue.add((Request)postRequest);
      } catch (JSONException ex) {
         AppLog.logException(ERROR_TAG, ex);
      }

   }

   /**
    * Sends without blocking, with this object as both listeners, so results arrive through
    * onResponse and onErrorResponse; the setup steps match those in executeSync and executeAsync.
    */
   private final void enqueue(String url, String json, String sessionkey, int requestType) {
      try {
         // Install a TLS socket factory for HttpsURLConnection
         SSLContext sslcontext = SSLContext.getInstance("TLS");
         sslcontext.init(null, null, null);
         SSLSocketFactory sslSocketFactory = sslcontext.getSocketFactory();
         HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(sslSocketFactory));
         AppLog.info(TAG, "httpCall=url" + url + "::type" + requestType);
         AppLog.info(TAG, "httpCall=json" + json);
      } catch (Exception ex) {
         AppLog.logException(ERROR_TAG, ex);
      }

      VolleyManager volleyManager;
      if (this.context != null) {
         volleyManager = VolleyManager.companion.getInstance(this.context);
         this.requestQueue = volleyManager != null ? volleyManager.getQueue() : null;
      } else if (this.activity != null) {
         volleyManager = VolleyManager.companion.getInstance(this.activity);
         this.requestQueue = volleyManager != null ? volleyManager.getQueue() : null;
      } else {
         this.requestQueue = null;
      }

      try {
         boolean hasBody = false;
         if (json != null) {
            // Trim characters at or below space from both ends
            int end = json.length() - 1;
            int start = 0;
            boolean startFound = false;
            while (start <= end) {
               boolean isBlank = json.charAt(startFound ? end : start) <= ' ';
               if (!startFound) {
                  if (!isBlank) {
                     startFound = true;
                  } else {
                     start++;
                  }
               } else {
                  if (!isBlank) {
                     break;
                  }
                  end--;
               }
            }
            hasBody = json.subSequence(start, end + 1).toString().length() > 0;
         }
         JSONObject body = hasBody ? new JSONObject(json) : new JSONObject();

         // This handler is both listener, reaching onSuccess, and error listener, reaching
         // handleVolleyError.
         AuthJsonRequest postRequest = new AuthJsonRequest(sessionkey, requestType, url, body, this, this);
         postRequest.setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(40L), 0, 1.0F));
         postRequest.setTag(TAG);
         RequestQueue queue = this.requestQueue;
         queue.add((Request)postRequest);
      } catch (JSONException ex) {
         AppLog.logException(ERROR_TAG, ex);
      }

   }

   /**
    * Escapes only spaces; reserved and non-ASCII characters pass through unchanged.
    */
   private final String encodeUrl(String url) {
      return url.replace(" ", "%20");
   }

   public final void showMessage(String msg) {
      if (this.activity != null) {
         ToastUtils.showToast(this.activity, msg, false);
      }

   }

   /**
    * Trims the URL the same way the body is trimmed, so " /items " becomes "/items", then sends it
    * as request type 3 through enqueue; a null url throws NullPointerException at length().
    */
   public final void delete(String url, String json, String sessionkey) {
      AppLog.INSTANCE.verbose(TAG, "DELETE url " + url);
      // Trim characters at or below space from both ends
      int end = url.length() - 1;
      int start = 0;
      boolean startFound = false;
      while (start <= end) {
         boolean isBlank = url.charAt(startFound ? end : start) <= ' ';
         if (!startFound) {
            if (!isBlank) {
               startFound = true;
            } else {
               start++;
            }
         } else {
            if (!isBlank) {
               break;
            }
            end--;
         }
      }

      this.enqueue(this.encodeUrl(url.subSequence(start, end + 1).toString()), json, sessionkey, 3);
   }

   /**
    * Sends type 0 through enqueue; json is still parsed and passed to AuthJsonRequest as the body,
    * so a non-blank value must be a JSON object.
    */
   public final void get(String url, String json, String sessionkey) {
      AppLog.INSTANCE.verbose(TAG, "GET  url " + url + " json " + json);
      // Trim characters at or below space from both ends
      int end = url.length() - 1;
      int start = 0;
      boolean startFound = false;
      while (start <= end) {
         boolean isBlank = url.charAt(startFound ? end : start) <= ' ';
         if (!startFound) {
            if (!isBlank) {
               startFound = true;
            } else {
               start++;
            }
         } else {
            if (!isBlank) {
               break;
            }
            end--;
         }
      }

      this.enqueue(this.encodeUrl(url.subSequence(start, end + 1).toString()), json, sessionkey, 0);
   }

   /**
    * Uses the same trimming as get, but routes through executeAsync so the reply reaches
    * onResponse paired with webserviceId.
    */
   public final void getWithCallback(String url, String json, String sessionkey, Enum webserviceId) {
      AppLog.INSTANCE.verbose(TAG, "GET  url " + url + " json " + json);
      // Trim characters at or below space from both ends
      int end = url.length() - 1;
      int start = 0;
      boolean startFound = false;
      while (start <= end) {
         boolean isBlank = url.charAt(startFound ? end : start) <= ' ';
         if (!startFound) {
            if (!isBlank) {
               startFound = true;
            } else {
               start++;
            }
         } else {
            if (!isBlank) {
               break;
            }
            end--;
         }
      }

      this.executeAsync(this.encodeUrl(url.subSequence(start, end + 1).toString()), json, sessionkey, 0, webserviceId);
   }

   /**
    * Sends type 1 through enqueue; a blank or null json sends an empty object.
    */
   public final void post(String url, String json, String sessionkey) {
      AppLog.INSTANCE.verbose(TAG, "POST  url " + url + " json " + json);
      // Trim characters at or below space from both ends
      int end = url.length() - 1;
      int start = 0;
      boolean startFound = false;
      while (start <= end) {
         boolean isBlank = url.charAt(startFound ? end : start) <= ' ';
         if (!startFound) {
            if (!isBlank) {
               startFound = true;
            } else {
               start++;
            }
         } else {
            if (!isBlank) {
               break;
            }
            end--;
         }
      }

      this.enqueue(this.encodeUrl(url.subSequence(start, end + 1).toString()), json, sessionkey, 1);
   }

   /**
    * The POST counterpart of getWithCallback, sending type 1 through executeAsync.
    */
   public final void postWithCallback(String url, String json, String sessionkey, Enum webserviceId) {
      AppLog.INSTANCE.verbose(TAG, "POST  url " + url + " json " + json);
      // Trim characters at or below space from both ends
      int end = url.length() - 1;
      int start = 0;
      boolean startFound = false;
      while (start <= end) {
         boolean isBlank = url.charAt(startFound ? end : start) <= ' ';
         if (!startFound) {
            if (!isBlank) {
               startFound = true;
            } else {
               start++;
            }
         } else {
            if (!isBlank) {
               break;
            }
            end--;
         }
      }

      this.executeAsync(this.encodeUrl(url.subSequence(start, end + 1).toString()), json, sessionkey, 1, webserviceId);
   }

   /**
    * Sends type 2 through enqueue after the same URL trim and space escaping.
    */
   public final void put(String url, String json, String sessionkey) {
      AppLog.INSTANCE.verbose(TAG, "PUT  url " + url + " json " + json);
      // Trim characters at or below space from both ends
      int end = url.length() - 1;
      int start = 0;
      boolean startFound = false;
      while (start <= end) {
         boolean isBlank = url.charAt(startFound ? end : start) <= ' ';
         if (!startFound) {
            if (!isBlank) {
               startFound = true;
            } else {
               start++;
            }
         } else {
            if (!isBlank) {
               break;
            }
            end--;
         }
      }

      this.enqueue(this.encodeUrl(url.subSequence(start, end + 1).toString()), json, sessionkey, 2);
   }

   /**
    * The only blocking entry point; it waits up to 10 seconds and returns null on any failure.
    */
   public final JSONObject getSync(String url, String json, String sessionkey) {
      AppLog.INSTANCE.verbose(TAG, "GET  url " + url + " json " + json);
      // Trim characters at or below space from both ends
      int end = url.length() - 1;
      int start = 0;
      boolean startFound = false;
      while (start <= end) {
         boolean isBlank = url.charAt(startFound ? end : start) <= ' ';
         if (!startFound) {
            if (!isBlank) {
               startFound = true;
            } else {
               start++;
            }
         } else {
            if (!isBlank) {
               break;
            }
            end--;
         }
      }

      return this.executeSync(this.encodeUrl(url.subSequence(start, end + 1).toString()), json, sessionkey, 0);
   }

   /**
    * Volley calls this for failed requests sent by enqueue.
    */
   @Override
   public void onErrorResponse(VolleyError error) {
      this.handleVolleyError(error);
   }

   /**
    * The cast throws ClassCastException if a reply other than a JSONObject arrives.
    */
   @Override
   public void onResponse(Object response) {
      this.handleResponse((JSONObject)response);
   }

   /**
    * A null reply is dropped without calling the callback; any other reply goes to onSuccess.
    */
   public void handleResponse(JSONObject response) {
      if (response != null) {
         AppLog.info(TAG, "" + response.getClass());
         AppLog.info(TAG, "onResponse=" + response);
         ResponseCallback responseCallback = this.callback;
         responseCallback.onSuccess(response);
      }

   }

   /**
    * Always ends in onError, whether or not a toast was shown first; statuses other than 400 and
    * 500 never produce a toast.
    */
   private final void handleVolleyError(VolleyError error) {
      AppLog.INSTANCE.error(ERROR_TAG, "Error Response::" + error);
      NetworkResponse networkResponse = error.networkResponse;
      if (networkResponse != null) {
         byte[] data = networkResponse.data;
         if (data != null) {
            int statusCode = networkResponse.statusCode;
            // Show the server's "message" field for bad-request and server errors
            if (statusCode == 400 || statusCode == 500) {
               // For a 400 reply with body {"message":"Invalid input"}, this yields "Invalid
               // input" for the toast; a non-JSON body or a missing field gives null and no toast.
               String errorMessage = this.parseJsonField(new String(data, StandardCharsets.UTF_8), "message");
               if (errorMessage != null) {
                  this.showMessage(errorMessage);
               }
            }
         }
      }

      ResponseCallback responseCallback = this.callback;
      responseCallback.onError(error);
   }

   /**
    * Changes only the queue lookup; toasts still use the activity.
    */
   public final void setContext(Context context) {
      this.context = context;
   }

   /**
    * Returns the named field as a string, or null when the body is not a JSON object or lacks the
    * field, since getString throws JSONException in both cases.
    */
   public final String parseJsonField(String responseBody, String fieldName) {
      String value;
      try {
         value = (new JSONObject(responseBody)).getString(fieldName);
      } catch (JSONException ex) {
         AppLog.logException(ERROR_TAG, ex);
         value = null;
      }

      return value;
   }

   /**
    * Passing null makes the next delivered response or error throw NullPointerException.
    */
   public final void setCallback(ResponseCallback callback) {
      this.callback = callback;
   }

   // Lets the anonymous error listener reach handleVolleyError
   public static final void forwardError(VolleyHandler handler, VolleyError error) {
      handler.handleVolleyError(error);
   }

   /**
    * Reads handler.callback at delivery time and, like handleResponse, drops null replies; other
    * replies go to onResponse with the id given to getWithCallback or postWithCallback.
    */
   private static final void deliverResponse(VolleyHandler handler, Enum webserviceId, JSONObject response) {
      if (response != null) {
         AppLog.info(TAG, "" + response.getClass());
         AppLog.info(TAG, "onResponse=" + response);
         ResponseCallback responseCallback = handler.callback;
         responseCallback.onResponse(response, webserviceId);
      }
   }

   /**
    * Holds no members and has a private constructor, so only the companion field creates an
    * instance.
    */
   public static final class Companion {
      private Companion() {
      }
   }
}
