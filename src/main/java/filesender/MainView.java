/*
 * Builds the single application window and gives worker threads ways to change it: setState,
 * changeProgress and putMessage each post their work to the event thread with invokeLater. Button
 * handlers start network work (connect, listen, close, send) in SwingWorkers, so the event thread
 * never blocks on a socket. Chat text goes to Main.session, and closing the window saves the
 * configuration. The CLOSED, CONNECTED and BUSY states decide which controls the user can press at
 * each stage of a session.
 */
package filesender;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

public class MainView extends javax.swing.JFrame {
	/**
	 * The one instance, created by the first getInstance call.
	 */
	private static MainView instance = null;

	/**
	 * Kept across sends, so the chooser reopens in the directory it was last left in.
	 */
	private JFileChooser fc = null;

	/**
	 * Passed to setState. Any other value falls through the switch and changes nothing.
	 */
	static final int CLOSED = 0;
	static final int CONNECTED = 1;
	static final int BUSY = 2;

    /**
     * シングルトン生成メソッド
     * @return MainView
     */
    public static MainView getInstance() {
    	if (instance == null) {
    		// The frame is built on the calling thread but shown later on the event thread.
    		instance = new MainView();
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				instance.setVisible(true);
    			}
    		});
    	}

    	return instance;
    }

	/**
     * Creates new form MainView
     */
    private MainView() {
    	try {
            // If the system look and feel cannot be set, the exception is dropped and the default
            // one stays. The finally block builds the components either way.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);
    	} catch (Exception e) {
    		; // do nothing
    	} finally {
    		initComponents();
    		// Starts with only the two start buttons usable.
    		setState(MainView.CLOSED);

    		// ファイル選択用ダイアログ
    		fc = new JFileChooser();
    	}
    }

    /**
     * スレッドセーフなGUI制御
     * @param state
     */
    @Override
    public void setState(final int state) {
		// Overrides Frame.setState(int), so a call through the Frame type lands here as well.
		// Posting to the event thread lets session and worker threads call this directly.
		// btnConfig is never changed here, so it stays usable in every state.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				switch(state) {
				case CLOSED:
					btnCRun.setEnabled(true);
					btnSRun.setEnabled(true);
					btnExit.setEnabled(false);
					btnSay.setEnabled(false);
					btnSend.setEnabled(false);
					txtInput.setEnabled(false);
					break;
				case CONNECTED:
					// Once connected, the start buttons turn off, and chatting, sending and
					// closing turn on.
					btnCRun.setEnabled(false);
					btnSRun.setEnabled(false);
					btnExit.setEnabled(true);
					btnSay.setEnabled(true);
					btnSend.setEnabled(true);
					txtInput.setEnabled(true);
					break;
				case BUSY:
					// During a connect attempt or a transfer only the close button stays usable,
					// so no second send or chat line can start.
					btnCRun.setEnabled(false);
					btnSRun.setEnabled(false);
					btnExit.setEnabled(true);
					btnSay.setEnabled(false);
					btnSend.setEnabled(false);
					txtInput.setEnabled(false);
					break;
				}
			}
		});
	}

    /**
     * スレッドセーフなPB制御
     * @param per
     */
    public void changeProgress(final int per) {
    	SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// progTask keeps the default JProgressBar range of 0 to 100, which matches the
				// percent the sessions compute.
				progTask.setValue(per);
			}
		});
    }

    /**
     * スレッドセーフな出力
     * @param msg
     */
    public void putMessage(final String msg) {
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    	    	taOutput.append(msg + "\n");
    	    	// Moving the caret to the end scrolls the area to the newest line.
    	    	taOutput.setCaretPosition(taOutput.getText().length());
    		}
    	});
    }

    private void initComponents() {

        btnCRun = new javax.swing.JButton();
        btnSRun = new javax.swing.JButton();
        btnExit = new javax.swing.JButton();
        btnConfig = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        taOutput = new javax.swing.JTextArea();
        txtInput = new javax.swing.JTextField();
        btnSay = new javax.swing.JButton();
        progTask = new javax.swing.JProgressBar();
        btnSend = new javax.swing.JButton();

        // Closing the window first runs formWindowClosing through the listener below, then
        // EXIT_ON_CLOSE ends the program.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("FileSender");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        btnCRun.setText("\u5009\u8d77\u52d5");
        btnCRun.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCRunActionPerformed(evt);
            }
        });

        btnSRun.setText("\u9bd6\u8d77\u52d5");
        btnSRun.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSRunActionPerformed(evt);
            }
        });

        btnExit.setText("\u7d42\u4e86");
        btnExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExitActionPerformed(evt);
            }
        });

        btnConfig.setText("\u8a2d\u5b9a");
        btnConfig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfigActionPerformed(evt);
            }
        });

        taOutput.setColumns(20);
        // Read-only: text arrives only through putMessage.
        taOutput.setEditable(false);
        taOutput.setFont(taOutput.getFont());
        taOutput.setLineWrap(true);
        taOutput.setRows(5);
        jScrollPane1.setViewportView(taOutput);

        // One point larger than the field's default font.
        txtInput.setFont(txtInput.getFont().deriveFont(txtInput.getFont().getSize()+1f));
        txtInput.setMargin(new java.awt.Insets(2, 2, 2, 2));
        // Pressing Enter in the field and clicking btnSay both go through sendMessage.
        txtInput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendMessage(evt);
            }
        });

        btnSay.setText("\u767a\u8a00");
        btnSay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendMessage(evt);
            }
        });

        progTask.setMaximumSize(new java.awt.Dimension(32767, 18));
        progTask.setMinimumSize(new java.awt.Dimension(10, 18));
        progTask.setPreferredSize(new java.awt.Dimension(150, 18));

        btnSend.setText("\u9001\u4fe1");
        btnSend.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSendActionPerformed(evt);
            }
        });

        // Top row holds the four control buttons. The scrolling log fills the middle. The input
        // field and progress bar sit left of btnSay and btnSend.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btnCRun)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnSRun)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnExit)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnConfig))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(progTask, javax.swing.GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE)
                            .addComponent(txtInput, javax.swing.GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(btnSend)
                            .addComponent(btnSay))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnCRun)
                    .addComponent(btnSRun)
                    .addComponent(btnExit)
                    .addComponent(btnConfig))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnSay)
                    .addComponent(txtInput, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(btnSend)
                    .addComponent(progTask, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension windowSize = getSize();
        // Centers the packed window: on a 1920x1080 screen a 400x300 window goes to (760, 390).
        setLocation((screenSize.width - windowSize.width) / 2, (screenSize.height - windowSize.height) / 2);
    }

    private void btnCRunActionPerformed(java.awt.event.ActionEvent evt) {
    	// Swing Workerを実行</br>
    	// スレッド固有のメッセージは別スレッドから実行</br>
    	// GUI関連はDispatcherから
    	final SwingWorker worker = new SwingWorker() {
			@Override
			protected Object doInBackground() throws Exception {
				// runClient blocks while connecting, so it runs off the event thread. Its window
				// updates come back through invokeLater.
				Main.runClient();
				return null;
			}
    	};
    	worker.execute();
    }

    private void btnSRunActionPerformed(java.awt.event.ActionEvent evt) {
    	final SwingWorker worker = new SwingWorker() {
			@Override
			protected Object doInBackground() throws Exception {
				// The ServerSession constructor only binds the port and starts its own thread, so
				// this worker returns soon. The wait for a client happens on that thread.
				Main.runServer();
				return null;
			}
    	};
    	worker.execute();
    }

    private void btnExitActionPerformed(java.awt.event.ActionEvent evt) {
    	final SwingWorker worker = new SwingWorker() {
			@Override
			protected Object doInBackground() throws Exception {
				// For a ServerSession, close shuts the socket, which ends the session thread's
				// blocked read with a SocketException.
				Main.closeSession();
				return null;
			}
    	};
    	worker.execute();
    }

    private void btnConfigActionPerformed(java.awt.event.ActionEvent evt) {
    	// The dialog is modal, so this handler waits until it is closed.
    	ConfigDialog conf = new ConfigDialog(this, true);
    	conf.setVisible(true);
    }

    private void sendMessage(java.awt.event.ActionEvent evt) {
    	String msg = txtInput.getText();

    	// Empty input sends nothing and leaves the field as it is.
    	if (msg.length() == 0)
    		return;

    	// The peer shows this line with a > prefix from executeMessage. The local echo below has
    	// none.
    	Main.session.sendMessage("MSG::" + msg);

    	// 出力先：taOutput
    	putMessage(msg);

    	// 後処理
    	txtInput.setText("");
    }

    private void btnSendActionPerformed(java.awt.event.ActionEvent evt) {
    	// The chooser runs on the event thread before any worker starts.
    	int ret = fc.showOpenDialog(this);

    	// 返答確認
    	if (ret != JFileChooser.APPROVE_OPTION)
    		return;

    	final File file = fc.getSelectedFile();
    	final SwingWorker worker = new SwingWorker() {
			@Override
			protected Object doInBackground() throws Exception {
				// Main.sendFile waits for the peer's reply and then streams the whole file, so it
				// must stay off the event thread.
				Main.sendFile(file);
				return null;
			}
    	};
    	worker.execute();
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
    	// Saved before EXIT_ON_CLOSE ends the program, so the file is written whole.
    	Main.exit();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnCRun;
    private javax.swing.JButton btnConfig;
    private javax.swing.JButton btnExit;
    private javax.swing.JButton btnSRun;
    private javax.swing.JButton btnSay;
    private javax.swing.JButton btnSend;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Shows the transfer percent set by changeProgress.
     */
    private javax.swing.JProgressBar progTask;
    /**
     * Log of local and remote lines and status messages.
     */
    private javax.swing.JTextArea taOutput;
    private javax.swing.JTextField txtInput;
    // End of variables declaration
}
