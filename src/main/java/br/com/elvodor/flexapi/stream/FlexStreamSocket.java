/*
 * Keeps a TCP connection to the URI's host and port and turns incoming bytes into
 * BinaryVoiceProtocol packets for the registered listeners. open starts one daemon reader thread.
 * It connects, reads until the stream ends or fails, waits time seconds and connects again,
 * repeating until close clears running. Bytes of an unfinished packet are kept and put in front of
 * the next read. Listener notifications and send are synchronized on this instance.
 */
package br.com.elvodor.flexapi.stream;

import br.com.elvodor.flexapi.FlexAPI;
import br.com.elvodor.protocols.BinaryVoiceProtocol;
import br.com.elvodor.util.Protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Classe que realiza a conexão entre o FlexAPI e o FlexServer 
 *
 */
public class FlexStreamSocket implements FlexStream, Runnable {
	
	/**
	 * The URI is read on each connection attempt, so setURL takes effect at the next reconnect
	 * without closing the current socket.
	 */
	private URI uri = null;
	private InputStream is = null;
	private OutputStream os = null;
	private Collection caSocketListener = null;
	private Socket sck = null;
	
	// tempo em segundos entre reconexoes.
	private int time = 10;
	
	/**
	 * Non-null while a reader thread exists; run clears it on exit, so open can start a new one
	 * afterwards.
	 */
	private Thread thread = null;
	
	private boolean running = false;

	public FlexStreamSocket()
	{
		try {
			uri = new URI("//localhost:1000");
		} catch (URISyntaxException e) {
			FlexAPI.getLogger().log(Level.SEVERE, "Erro no endereco do servidor.", e);			
		}
		caSocketListener = new Vector();
	}
	
	public String getURL() {
		try{
			return uri.toString();
		} catch (Exception e) {
			FlexAPI.getLogger().log(Level.SEVERE, "Erro ao formatar URL.", e);
			return "";
		}
	}
	public void setURL(String url) throws URISyntaxException {
		uri = new URI(url);
	}
	/**
	 * De quanto em quanto tempo deve tentar restabelecer uma conexao, em caso
	 * de queda da comunicacao com o Servidor
	 * @param time Em segundos quanto tempo tentar restabelecer uma nova conexão 
	 */
	public void setReconnectTime(int time) {
		this.time = time;
	}

	public int getReconnectTime() {
		return time;
	}

	/**
	 * Abre uma conexão com o servidor.
	 * Para evitar problema de timeout, ele conecta em uma Thread.
	 */
	public void open() {
		if (thread != null) {
			return;
		}

		thread = new Thread(this, new StringBuffer("CaSocket-").append(getURL()).toString());
		thread.setDaemon(true);
		
		// open holds the monitor while it starts the thread, so run's notify cannot fire before
		// this wait. open therefore returns once the reader runs, or after 1.5 s, not once a
		// connection is made.
		synchronized (thread) {
			running = true;
			thread.start();
	
			try { thread.wait(1500); } catch (Exception e) {}
		}
	}

	/**
	 * Fecha a conexão com o servidor e ja Nao tenta reconectar.
	 */
	public void close() {
		try {
			// The stream was never opened, so the listeners are only told of the disconnect.
			if (thread == null) {
				running = false;
				onDisconnect();
				return;
			}
			running = false;
			// Closing the socket makes the blocked read throw, so the reader leaves its read loop,
			// sees running false after its next one-second sleep and exits. The wait gives it up
			// to 1.5 s for that.
			if (sck != null)
				sck.close();
			try {
				synchronized (thread) {
					thread.wait(1500);
				}
			} catch (Exception e) {}
		} catch (Exception e) {
			FlexAPI.getLogger().log(Level.SEVERE, "Erro ao fechar conexao com servidor.", e);
		}
	}
	
	public boolean isConnected() {
		if(sck==null)
			return false;
		return !sck.isClosed();
	}

	/**
	 * Each listener call has its own catch, so one listener that throws does not stop the rest
	 * from being notified.
	 */
	private synchronized void onError(){
		try{
			Object []notify = caSocketListener.toArray();
			for (int i = 0; i < notify.length; i++) {
				try {
					((FlexStreamListener)notify[i]).onError();
				} catch (Exception e) {
					FlexAPI.getLogger().log(Level.SEVERE, "Erro ao notificar listeners onError.", e);
				}
			}
		}catch (Exception e) {
			FlexAPI.getLogger().log(Level.SEVERE, "Erro ao notificar listeners onError.", e);
		}
	}

	private synchronized void onConnect(){
		try{
			Object []notify = caSocketListener.toArray();
			for (int i = 0; i < notify.length; i++) {
				try {
					((FlexStreamListener)notify[i]).onConnect();
				} catch (Exception e) {
					FlexAPI.getLogger().log(Level.SEVERE, "Erro ao notificar listeners onConnect.", e);
				}
			}
		}catch (Exception e) {
			FlexAPI.getLogger().log(Level.SEVERE, "Erro ao notificar listeners onConnect.", e);
		}
	}

	private synchronized void onDisconnect(){
		try{
			Object []notify = caSocketListener.toArray();
			for (int i = 0; i < notify.length; i++) {
				try {
					((FlexStreamListener)notify[i]).onDisconnect();
				} catch (Exception e) {
					FlexAPI.getLogger().log(Level.SEVERE, "Erro ao notificar listeners onDisconnect.", e);
				}
			}
		}catch (Exception e) {
			FlexAPI.getLogger().log(Level.SEVERE, "Erro ao notificar listeners onDisconnect.", e);
		}
	}

	private synchronized void onReceive(Protocol protocol){
		try{
			Object []notify = caSocketListener.toArray();
			for (int i = 0; i < notify.length; i++) {
				try {
					((FlexStreamListener)notify[i]).onReceive(protocol);
				} catch (Exception e) {
					FlexAPI.getLogger().log(Level.SEVERE, "Erro ao notificar listeners onReceive.", e);
				}
			}
		}catch (Exception e) {
			FlexAPI.getLogger().log(Level.SEVERE, "Erro ao notificar listeners onReceive.", e);
		}
	}
	
	/**
	 * Enviar dados para o servidor
	 * @param data
	 * @throws IOException 
	 */
	public synchronized void send(Protocol data) throws IOException {
		// Needs an open connection, as os is null before the first connect.
		os.write(data.getBytes().array());
	}

	/**
	 * Se o servidor for fechado automaticamente tenta reconectar.
	 */
	public void run() {
		byte []bBuffer = new byte[8000];
		ByteBuffer ciclicBuffer = ByteBuffer.allocate(0);

		synchronized (thread) { thread.notify(); }

		while (running) {
			try {
				sck = new Socket(uri.getHost(), uri.getPort());
				sck.setKeepAlive(true);
				is = sck.getInputStream();
				os = sck.getOutputStream();
				onConnect();
				try {
					while (true) {
						int size = is.read(bBuffer);
						// A negative count means the server closed the stream; leaving the loop
						// leads to closing the socket and reconnecting.
						if (size < 0) {
							onDisconnect();
							break;
						}
						try{
							// The buffer is sized for leftover plus new bytes: 30 bytes left over
							// and 100 read give a 130-byte buffer.
							ByteBuffer bb = ByteBuffer.allocate(size + ciclicBuffer.capacity());
							bb.put(ciclicBuffer);
							bb.put(ByteBuffer.wrap(bBuffer,0,size));

					    	Protocol protocol = new BinaryVoiceProtocol();
					    	// setBytes returns true for each complete packet. slice then starts a
					    	// fresh buffer at the position where parsing stopped, so the next
					    	// packet begins at index 0.
					    	while (protocol.setBytes(bb)) {
					    		onReceive(protocol);
					    		bb = bb.slice();
					    		protocol = new BinaryVoiceProtocol();
					    	}
				    		ciclicBuffer = bb;
				    	} catch (Exception e) {
				    		FlexAPI.getLogger().log(Level.SEVERE, "Erro na interpretacao do buffer.", e);
				    	}

					}
				} catch (IOException e1) {
					FlexAPI.getLogger().log(Level.SEVERE, "Erro[1] na conexao com servidor.", e1);
					onDisconnect();
				}
				sck.close();
			} catch (Exception e) {
				FlexAPI.getLogger().log(Level.SEVERE, "Erro[2] na conexao com servidor.", e);
				onError();
			}

			try {
				// Sleeps in one-second steps and checks running after each, so close ends the wait
				// within about a second. With time 10, a reconnect comes about 10 s after a drop.
				for (int i = 0; i < time; i ++) {
					Thread.sleep(1000);
					if (!running)
						break;
				}
			} catch (InterruptedException e) {
				FlexAPI.getLogger().log(Level.SEVERE, "Erro na thread de stream.", e);
				break;
			}
		}
		
		// diferente do finalize, não sei se os objetos streams serão destruídos 
		// da memória após a saída do run dessa thread
		sck = null;
		is = null;
		os = null;
		thread = null;
	}
	
	public void addListener(FlexStreamListener listener) {
		// A new listener is told the current state at once. Adding the same listener twice makes
		// it notified twice.
		caSocketListener.add(listener);
		if(isConnected())
			listener.onConnect();
		else
			listener.onDisconnect();
	}

	public void removeListener(FlexStreamListener listener) {
		caSocketListener.remove(listener);
	}
}
