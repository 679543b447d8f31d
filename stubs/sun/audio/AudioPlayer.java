/*
 * Stand-in for sun.audio.AudioPlayer, the JDK-internal player that was removed
 * in Java 9. Only what DigitListener calls: the shared "player" whose start()
 * plays a sound stream, here through javax.sound.sampled.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Unlike the JDK class, not a Thread; each stream gets a Clip.
 */
public class AudioPlayer {

	public static final AudioPlayer player = new AudioPlayer();

	private AudioPlayer() {
	}

	/**
	 * Toca o stream de som sem bloquear quem chama.
	 */
	public void start(InputStream in) {
		try {
			AudioInputStream stream = in instanceof AudioInputStream ? (AudioInputStream) in
					: AudioSystem.getAudioInputStream(new BufferedInputStream(in));
			Clip clip = AudioSystem.getClip();
			clip.addLineListener(new LineListener() {
				public void update(LineEvent event) {
					if (event.getType() == LineEvent.Type.STOP) {
						event.getLine().close();
					}
				}
			});
			clip.open(stream);
			clip.start();
		} catch (Exception e) {
			throw new IllegalStateException("Nao foi possivel tocar o som", e);
		}
	}
}
