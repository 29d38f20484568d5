/*
 * Starts one free-form speech recognition per input() call and hands back only the first
 * recognised text. A new recognizer is created per call and destroyed in onResults or onError, so
 * each session releases it. The callback runs only when results are non-empty and is never told
 * about errors.
 */
package com.talbenia.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.List;

/**
 * Speech input through the device's SpeechRecognizer; the best result goes to the callback.
 */
public final class GoogleSpeech {

    public interface Callback {
        void onSuccess(String text);
    }

    private GoogleSpeech() {
    }

    public static void input(Context context, Callback callback) {
        // SpeechRecognizer must be created and used on the main thread, so input() has to be
        // called from there.
        SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                List<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // A null or empty result list skips the callback, so the caller hears nothing in
                // that case.
                if (texts != null && !texts.isEmpty()) {
                    callback.onSuccess(texts.get(0));
                }
                recognizer.destroy();
            }

            @Override
            public void onError(int error) {
                recognizer.destroy();
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model suits open dictation rather than short command phrases.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer.startListening(intent);
    }
}
