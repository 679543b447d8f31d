/*
 * Builds a fixed-size softphone panel with server and extension fields, an on/off button, a digit
 * display, a keypad, dial and hang-up areas, and a call-details text area, all placed by absolute
 * bounds over a background image. Keypad clicks go to a shared DigitListener, which notifies this
 * panel as an Observer, and update copies the digits into lblDigits. The dial and hang-up areas
 * then build commands on the AgentAdapter and run them through api.execute. The panel listens to
 * the adapter's stream to switch the login fields and status label between connected and
 * disconnected. It also listens to the adapter's tables so that each added AgentCalls value starts
 * a new CallsTextModel whose text fills the details area.
 */
package br.com.elvodor.flexapi.softphone;

import br.com.elvodor.flexapi.agentadapter.AgentAdapter;
import br.com.elvodor.flexapi.agentadapter.AgentCall;
import br.com.elvodor.flexapi.agentadapter.AgentCalls;
import br.com.elvodor.flexapi.collection.CollectionListener;
import br.com.elvodor.flexapi.executable.Command;
import br.com.elvodor.flexapi.stream.FlexStreamListener;
import br.com.elvodor.util.Protocol;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URISyntaxException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class SoftPhonePanel extends javax.swing.JPanel implements Observer, FlexStreamListener, CollectionListener {

    /**
     * Single adapter created in the constructor and shared by every click handler, the connect and
     * disconnect calls, and the details window.
     */
    private AgentAdapter api = null;

    /**
     * Created lazily on the first click of the details button and reused afterwards, so it is
     * handed the adapter only once.
     */
    SoftPhoneDetails softPhoneDetails = null;

    /**
     * Replaced each time an AgentCalls value is added to the adapter's tables; the previous model
     * is released first.
     */
    CallsTextModel textModel = null;

    /**
     * apiVersion and apiNumber are stored here and only copied into the adapter's application info
     * when openAPI runs, so changing them later affects only the next connection.
     */
    private String apiVersion = "1.0.0";
    private int apiNumber = 112233;
    private DigitListener digitListener = null;
    private JLabel lblBackground = null;
    private JLabel lblDigits = null;
    private JPanel pnlLogin = null;
    private JLabel jLabel = null;
    private JLabel jLabel1 = null;
    private JTextField txtAddress = null;
    private JTextField txtDevice = null;
    private JLabel lblClearDigits = null;
    private JPanel pnlDigits = null;
    private JLabel lblDig2 = null;
    private JLabel lblDig1 = null;
    private JLabel lblDig3 = null;
    private JLabel lblDig4 = null;
    private JLabel lblDig6 = null;
    private JLabel lblDig5 = null;
    private JLabel lblDig7 = null;
    private JLabel lblDig9 = null;
    private JLabel lblDig8 = null;
    private JLabel lblDig0 = null;
    private JLabel lblDial = null;
    private JLabel lblClear = null;
    private JButton btnOn = null;
    private JLabel lblConnection = null;
    private JButton btnDetails = null;
    private JTextArea txaDetails = null;
    private JScrollPane jScrollPane = null;

    /**
	 * This is the default constructor
	 */
    public SoftPhonePanel() {
        super();
        // The listener must exist before initialize, because getPnlDigits registers it on every
        // keypad label; AWT ignores a null listener, so the keys would do nothing if this order
        // were swapped.
        digitListener = new DigitListener();
        digitListener.addObserver(this);
        api = new AgentAdapter();
        initialize();
        api.getApplicationInfo().setVersion("1.0.0");
        // The stream and table listeners are registered after initialize, because their callbacks
        // write to txtAddress, txtDevice, lblConnection, btnOn and txaDetails, which initialize
        // creates.
        api.getStream().addListener(this);
        api.getTables().addListener(this);
    }

    /**
	 * This method initializes this
	 */
    private void initialize() {
        lblConnection = new JLabel();
        lblConnection.setBounds(new Rectangle(61, 244, 88, 15));
        lblConnection.setForeground(Color.red);
        lblConnection.setHorizontalAlignment(SwingConstants.CENTER);
        lblConnection.setText("Desligado");
        lblClear = new JLabel();
        lblClear.setBounds(new Rectangle(135, 290, 40, 23));
        lblClear.setToolTipText("Desliga chamada");
        lblClear.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // A click here always sends the connection-clear command, whatever call state the adapter
        // is in; a failing execute only prints the stack trace.
        lblClear.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                try {
                    api.execute(api.getCommandConnectionClear());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }
        });
        lblDial = new JLabel();
        lblDial.setBounds(new Rectangle(43, 290, 40, 23));
        lblDial.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblDial.setToolTipText("Disca/Atende/Recupera");
        lblDial.addMouseListener(new MouseListener() {
            // Chooses one command by precedence: a held call is retrieved first, otherwise a
            // ringing active call is answered, otherwise an active call gets a consultation to the
            // typed digits, otherwise a new call is made from the configured extension. For
            // example, with no held call and an active call in any state other than ringing, the
            // text in lblDigits becomes the consultation target.
            public void mouseClicked(MouseEvent e) {
                Command cmd = null;
                if (api.getHoldCall() != null) {
                    cmd = api.getCommandRetrieve();
                } else if (api.getActiveCall() != null && api.getActiveCall().isState(AgentCall.STT_RINGING)) {
                    cmd = api.getCommandAnswer();
                } else if (api.getActiveCall() != null) {
                    cmd = api.getCommandConsultation(lblDigits.getText());
                } else {
                    // A new call uses the extension stored in the application info by openAPI, not
                    // the current contents of txtDevice.
                    cmd = api.getCommandMakeCall(api.getApplicationInfo().getDevice().getRamal(),
                            lblDigits.getText());
                }
                try {
                    api.execute(cmd);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }
        });
        lblClearDigits = new JLabel();
        lblClearDigits.setBounds(new Rectangle(93, 272, 29, 30));
        lblClearDigits.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblClearDigits.setToolTipText("Limpa dígitos");
        lblClearDigits.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                // Clearing goes through the listener rather than lblDigits, so the display empties
                // by way of its notification to update.
                digitListener.setDigits("");
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }
        });
        lblDigits = new JLabel();
        // Shows the dialed digits; the dial handler reads its text directly, so whatever update
        // last wrote here is what gets dialed.
        lblDigits.setBounds(new Rectangle(40, 222, 134, 18));
        lblDigits.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        lblBackground = new JLabel();
        lblBackground.setIcon(new ImageIcon(this.getClass().getResource("/br/com/elvodor/flexapi/softphone/img/background.png")));
        lblBackground.setBounds(new Rectangle(0, 0, 219, 476));
        lblBackground.setForeground(Color.black);
        lblBackground.setName("lblBackground");
        // With a null layout, every child relies on its own setBounds, and this size matches the
        // background image's bounds.
        this.setLayout(null);
        this.setSize(new Dimension(220, 476));
        this.add(getPnlLogin(), null);
        this.add(lblDigits, null);
        this.add(lblClearDigits, null);
        this.add(getPnlDigits(), null);
        this.add(lblDial, null);
        this.add(lblClear, null);
        this.add(lblConnection, null);
        this.add(getBtnDetails(), null);
        this.add(getJScrollPane(), null);
        // The background is added last because Swing paints components added earlier on top of
        // later ones, so the image sits behind every other control.
        this.add(lblBackground, null);
    }

    /**
     * Informa o número do ramal, identificador da aplicação.
     * 
     * @param device
     *            ramal monitorado
     */
    public void setDevice(String device) {
        // txtDevice exists as soon as the constructor has run, and its text is read only when
        // openAPI runs, so a change made while connected takes effect at the next connection.
        txtDevice.setText(device);
    }

    /**
     * Número do applicativo
     * 
     * @param number
     *            número
     */
    public void setNumber(int number) {
        apiNumber = number;
    }

    /**
     * Informa a versão da aplicação
     * 
     * @param version
     *            versão
     */
    public void setVersion(String version) {
        apiVersion = version;
    }

    /**
     * Informa o endereço do servidor
     * 
     * @param addr
     */
    public void setAddress(String addr) {
        // As with the device, the address is read only by openAPI when it builds the connection
        // URL.
        txtAddress.setText(addr);
    }

    /**
     * @param enabled
     *            whether the address field is enabled
     */
    public void setAddressEnabled(boolean enabled) {
        txtAddress.setEnabled(enabled);
    }

    /**
     * @param enabled
     *            whether the device field is enabled
     */
    public void setDeviceEnabled(boolean enabled) {
        txtDevice.setEnabled(enabled);
    }

    /**
     * @param enabled
     *            whether the on/off button is enabled
     */
    public void setOpenEnabled(boolean enabled) {
        btnOn.setEnabled(enabled);
    }

    /**
     * Abre a conexão com o servidor.
     * 
     */
    public void openAPI() throws URISyntaxException {
        // Copies the extension, number and version into the adapter's application info before
        // opening, so the stream opens with the values current at this moment.
        api.getApplicationInfo().getDevice().setRamal(txtDevice.getText());
        api.getApplicationInfo().setNumber(apiNumber);
        api.getApplicationInfo().setVersion(apiVersion);
        String url = new StringBuffer("//").append(txtAddress.getText()).append(":2556").toString();
        api.getStream().setURL(url);
        // Closing before opening drops any previous stream before the new URL is used; a
        // URISyntaxException raised along the way propagates to the caller.
        api.getStream().close();
        api.getStream().open();
    }

    /**
     * Desconecta do server
     * 
     */
    public void closeAPI() {
        // The UI is reset by the onDisconnect callback the stream delivers, not by this method
        // directly.
        api.getStream().close();
    }

    public void update(Observable o, Object arg) {
        // Notifications from any other Observable are ignored; only the digit listener drives the
        // display.
        if (o instanceof DigitListener) {
            lblDigits.setText(((DigitListener) o).getDigits());
        }
    }

    /**
	 * This method initializes pnlLogin
	 * 
	 * @return javax.swing.JPanel
	 */
    private JPanel getPnlLogin() {
        if (pnlLogin == null) {
            // Row 0 holds the Host label and the address field, which spans columns 1 and 2; row 1
            // holds the Ramal label, the device field in column 1 and the on/off button in column
            // 2.
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.gridx = 2;
            gridBagConstraints11.gridy = 1;
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints3.gridy = 1;
            gridBagConstraints3.weightx = 1.0;
            gridBagConstraints3.gridx = 1;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.gridy = 0;
            gridBagConstraints2.weightx = 1.0;
            gridBagConstraints2.gridwidth = 2;
            gridBagConstraints2.gridx = 1;
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 1;
            jLabel1 = new JLabel();
            jLabel1.setText("Ramal:");
            jLabel1.setForeground(Color.cyan);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            jLabel = new JLabel();
            jLabel.setText("Host:");
            jLabel.setForeground(Color.cyan);
            pnlLogin = new JPanel();
            pnlLogin.setLayout(new GridBagLayout());
            pnlLogin.setBounds(new Rectangle(39, 65, 133, 43));
            pnlLogin.setOpaque(false);
            pnlLogin.setOpaque(false);
            pnlLogin.add(jLabel, gridBagConstraints);
            pnlLogin.add(jLabel1, gridBagConstraints1);
            pnlLogin.add(getTxtAddress(), gridBagConstraints2);
            pnlLogin.add(getTxtDevice(), gridBagConstraints3);
            pnlLogin.add(getBtnOn(), gridBagConstraints11);
        }
        return pnlLogin;
    }

    /**
	 * This method initializes txtAddress
	 * 
	 * @return javax.swing.JTextField
	 */
    private JTextField getTxtAddress() {
        // The field starts with the loopback address, so openAPI connects to the local machine
        // unless setAddress or the user changes it.
        if (txtAddress == null) {
            txtAddress = new JTextField();
            txtAddress.setText("127.0.0.1");
        }
        return txtAddress;
    }

    /**
	 * This method initializes txtDevice
	 * 
	 * @return javax.swing.JTextField
	 */
    private JTextField getTxtDevice() {
        if (txtDevice == null) {
            txtDevice = new JTextField();
        }
        return txtDevice;
    }

    /**
	 * This method initializes pnlDigits
	 * 
	 * @return javax.swing.JPanel
	 */
    private JPanel getPnlDigits() {
        if (pnlDigits == null) {
            // Each key label carries its digit as its component name and shares the single
            // digitListener; the bounds are relative to pnlDigits and differ per key.
            lblDig0 = new JLabel();
            lblDig0.setBounds(new Rectangle(62, 109, 45, 28));
            lblDig0.setName("0");
            lblDig0.setCursor(new Cursor(Cursor.HAND_CURSOR));
            lblDig0.addMouseListener(digitListener);
            lblDig1 = new JLabel();
            lblDig1.setBounds(new Rectangle(0, 0, 35, 30));
            lblDig1.setName("1");
            lblDig1.setCursor(new Cursor(Cursor.HAND_CURSOR));
            lblDig1.addMouseListener(digitListener);
            lblDig2 = new JLabel();
            lblDig2.setBounds(new Rectangle(47, 22, 77, 22));
            lblDig2.setName("2");
            lblDig2.setCursor(new Cursor(Cursor.HAND_CURSOR));
            lblDig2.addMouseListener(digitListener);
            lblDig3 = new JLabel();
            lblDig3.setBounds(new Rectangle(136, 0, 35, 30));
            lblDig3.setName("3");
            lblDig3.setCursor(new Cursor(Cursor.HAND_CURSOR));
            lblDig3.addMouseListener(digitListener);
            lblDig4 = new JLabel();
            lblDig4.setBounds(new Rectangle(4, 39, 38, 33));
            lblDig4.setName("4");
            lblDig4.setCursor(new Cursor(Cursor.HAND_CURSOR));
            lblDig4.addMouseListener(digitListener);
            lblDig5 = new JLabel();
            lblDig5.setBounds(new Rectangle(51, 48, 66, 25));
            lblDig5.setName("5");
            lblDig5.setCursor(new Cursor(Cursor.HAND_CURSOR));
            lblDig5.addMouseListener(digitListener);
            lblDig6 = new JLabel();
            lblDig6.setBounds(new Rectangle(128, 39, 38, 33));
            lblDig6.setName("6");
            lblDig6.setCursor(new Cursor(Cursor.HAND_CURSOR));
            lblDig6.addMouseListener(digitListener);
            lblDig7 = new JLabel();
            lblDig7.setBounds(new Rectangle(10, 74, 41, 32));
            lblDig7.setName("7");
            lblDig7.setCursor(new Cursor(Cursor.HAND_CURSOR));
            lblDig7.addMouseListener(digitListener);
            lblDig8 = new JLabel();
            lblDig8.setBounds(new Rectangle(58, 80, 54, 25));
            lblDig8.setName("8");
            lblDig8.setCursor(new Cursor(Cursor.HAND_CURSOR));
            lblDig8.addMouseListener(digitListener);
            lblDig9 = new JLabel();
            lblDig9.setBounds(new Rectangle(119, 74, 41, 32));
            lblDig9.setName("9");
            lblDig9.setCursor(new Cursor(Cursor.HAND_CURSOR));
            lblDig9.addMouseListener(digitListener);
            pnlDigits = new JPanel();
            // The keypad also uses a null layout, so each key depends on its explicit bounds
            // inside the panel placed at (23, 311).
            pnlDigits.setLayout(null);
            pnlDigits.setBounds(new Rectangle(23, 311, 171, 140));
            pnlDigits.setOpaque(false);
            pnlDigits.add(lblDig1, null);
            pnlDigits.add(lblDig2, null);
            pnlDigits.add(lblDig3, null);
            pnlDigits.add(lblDig4, null);
            pnlDigits.add(lblDig5, null);
            pnlDigits.add(lblDig6, null);
            pnlDigits.add(lblDig7, null);
            pnlDigits.add(lblDig8, null);
            pnlDigits.add(lblDig9, null);
            pnlDigits.add(lblDig0, null);
        }
        return pnlDigits;
    }

    /**
	 * This method initializes btnOn
	 * 
	 * @return javax.swing.JButton
	 */
    private JButton getBtnOn() {
        if (btnOn == null) {
            btnOn = new JButton();
            btnOn.setIcon(new ImageIcon(this.getClass().getResource("/br/com/elvodor/flexapi/softphone/img/on.png")));
            btnOn.setOpaque(false);
            btnOn.setToolTipText("Liga");
            btnOn.setMaximumSize(new Dimension(30, 30));
            btnOn.setMinimumSize(new Dimension(30, 30));
            btnOn.setCursor(new Cursor(Cursor.HAND_CURSOR));
            btnOn.setPreferredSize(new Dimension(20, 20));
            btnOn.addActionListener(new java.awt.event.ActionListener() {
                // Toggles on the stream's current connection state, so the same button both
                // connects and disconnects; a URISyntaxException from openAPI is only printed and
                // leaves the UI unchanged.
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    try {
                        if (api.getStream().isConnected()) {
                            closeAPI();
                        } else {
                            openAPI();
                        }
                    } catch (URISyntaxException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
        return btnOn;
    }

    public void onError() {
        // An error resets the UI exactly as a disconnect does, re-enabling the fields so the user
        // can try again.
        onDisconnect();
    }

    public void onDisconnect() {
        // While disconnected the address and device fields are editable again, and the button's
        // tooltip reads "Liga".
        txtAddress.setEnabled(true);
        txtDevice.setEnabled(true);
        lblConnection.setText("Desligado");
        lblConnection.setForeground(Color.RED);
        btnOn.setToolTipText("Liga");
    }

    public void onConnect() {
        // The fields are locked while connected, which keeps them matching the values openAPI
        // copied into the application info.
        txtAddress.setEnabled(false);
        txtDevice.setEnabled(false);
        lblConnection.setText("Ligado");
        lblConnection.setForeground(Color.GREEN);
        btnOn.setToolTipText("Desliga");
    }

    public void onReceive(Protocol protocol) {
    }

    public void added(Object collection, Object value, int index) {
        // Only an added AgentCalls value matters; the collection and index are ignored, and every
        // such addition replaces the current text model.
        if (value instanceof AgentCalls) {
            if (textModel != null) {
                // Releasing the previous model before replacing it leaves one model feeding the
                // details area.
                textModel.release();
            }
            textModel = new CallsTextModel(api);
            textModel.addObserver(new Observer() {
                public void update(Observable o, Object arg) {
                    // Each notification replaces the whole text area with the model's toString,
                    // rather than appending to it.
                    txaDetails.setText(o.toString());
                }
            });
        }
    }

    public void deleted(Object collection, Object value, int index) {
    }

    public void updated(Object collection, Object value, int index) {
    }

    /**
	 * This method initializes btnDetails
	 * 
	 * @return javax.swing.JButton
	 */
    private JButton getBtnDetails() {
        if (btnDetails == null) {
            btnDetails = new JButton();
            btnDetails.setBounds(new Rectangle(204, 147, 10, 57));
            btnDetails.setToolTipText("Abre janela de detalhes");
            btnDetails.setBackground(Color.red);
            btnDetails.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Toggles the details window's visibility on each click, and after the first
                    // click the window is reused rather than recreated.
                    if (softPhoneDetails == null) {
                        softPhoneDetails = new SoftPhoneDetails();
                        softPhoneDetails.setAPI(api);
                    }
                    if (softPhoneDetails.isVisible()) {
                        softPhoneDetails.setVisible(false);
                    } else {
                        softPhoneDetails.setVisible(true);
                    }
                }
            });
        }
        return btnDetails;
    }

    private JTextArea getTxaDetails() {
        if (txaDetails == null) {
            txaDetails = new JTextArea();
            txaDetails.setBackground(Color.black);
            txaDetails.setTabSize(1);
            txaDetails.setFont(new Font("Arial", Font.PLAIN, 10));
            // Disabling the area keeps the user from editing it, and the disabled text color keeps
            // the text readable in cyan on the black background.
            txaDetails.setEnabled(false);
            txaDetails.setDisabledTextColor(Color.cyan);
        }
        return txaDetails;
    }

    /**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setBounds(new Rectangle(38, 110, 139, 112));
            // The text area is wrapped in a scroll pane, so long call details scroll inside the
            // fixed bounds.
            jScrollPane.setViewportView(getTxaDetails());
        }
        return jScrollPane;
    }

} // @jve:decl-index=0:visual-constraint="10,10"
