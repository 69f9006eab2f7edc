/*
 * Broker service that runs an OAuth sign-in through OAuthActivity and returns the access token as
 * an SCString. execute serializes its first argument to JSON and starts the activity with that
 * JSON and a Messenger for a main-looper handler, then blocks on a latch. The reply carries
 * RESULT_OK with the token, or RESULT_CANCEL, which gives an empty token. execute must run off the
 * main thread, because the reply is handled on the main looper.
 */
package com.calsavio.matrcore.extension;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calsavio.matrcore.OAuthActivity;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.custom.Serialization;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;

import java.util.concurrent.CountDownLatch;

public class OAuth2Service implements ISCBrokerService {


    /**
     * Values expected in arg1 of the reply message.
     */
    public static final int RESULT_OK = 100;
    public static final int RESULT_CANCEL = 101;

    /**
     * Written by MessageHandler on the main thread and read by execute after the latch opens; each
     * reply overwrites it.
     */
    private String accessToken = "";

    Handler messageHandler;

    /**
     * Made anew by each call, which waits until the sign-in activity counts it down.
     */
    CountDownLatch doneSignal;

    @Override
    public SCLiteral execute(Object[] arguments) throws MatrException
    {

        // Null arguments go straight to the wrong-arguments exception. An empty array fails at
        // arguments[0], is caught below, and ends in the same exception.
        if (arguments != null) {

            try {
                doneSignal = new CountDownLatch(1);
                // The handler is created asynchronously on the main looper; if messageHandler is
                // still null when the Messenger is built below, it is created there instead.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run() {
                        messageHandler = new MessageHandler();
                    }
                });

                Intent i = new Intent(MatrCurrentActivity.getActivity(), OAuthActivity.class);

                // The first literal is turned into a raw value and written as JSON, which the
                // activity receives under the "oauth" extra.
                Object json = Serialization.getValueAsRaw((SCLiteral) arguments[0]);

                ObjectMapper objectMapper = new ObjectMapper();
                String jsonString = objectMapper.writeValueAsString(json);

                i.putExtra("oauth", jsonString);
                if (messageHandler == null) {
                    messageHandler = new MessageHandler();
                }
                i.putExtra("handler", new Messenger(messageHandler));
                MatrCurrentActivity.getActivity().startActivity(i);

                try {
                    // Waits with no timeout; if no RESULT_OK or RESULT_CANCEL message arrives, the
                    // call never returns. On interruption it continues and returns whatever token
                    // is currently stored.
                    doneSignal.await();

                } catch (InterruptedException ex) {

                    if(!Configuration.isStandaLoneMode()){
                        Log.e(this.getClass().getName(), ex.getMessage(), ex);
                    }
                }

                // For example, a cancel reply sets the token to "" and this returns an empty
                // SCString.
                return new SCString(this.accessToken);

            } catch (Exception e) {
                // Any failure while setting up the sign-in is logged only outside standalone mode,
                // and then ends in the wrong-arguments exception below.
                if(!Configuration.isStandaLoneMode()){
                    Log.e(this.getClass().getName(), e.getMessage(), e);
                }
            }
        }
        //Argumentos incorrectos
        throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of method '%s'.", Enums.BrokerService.authenticate.toString());
    }

    /**
     * Handles the sign-in result on the main looper; the activity reaches it through the Messenger
     * passed in the intent.
     */
    class MessageHandler extends Handler
    {
        MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Other arg1 values are ignored and leave the latch closed.
            switch (msg.arg1) {

                //recogemos el access token del mensaje
                case RESULT_OK:
                    // Reads the "accessToken" key, which is null if the bundle lacks it.
                    accessToken = msg.getData().getString("accessToken");
                    doneSignal.countDown();

                    break;

                case RESULT_CANCEL:
                    accessToken = "";
                    doneSignal.countDown();

                    break;
            }
        }
    }
}
