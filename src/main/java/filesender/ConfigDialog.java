/*
 * Builds a four-field form whose texts are copied from Main.config when the dialog is constructed,
 * so each new dialog shows the values current at that moment. OK runs btnOKActionPerformed, which
 * copies the fields back, sending both port texts through parsePort, and then hides the dialog.
 */
package filesender;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Modal settings window. OK stores the fields into Main.config; a port that is not a number keeps
 * its old value. Cancel or closing the window changes nothing. Main.exit saves config.ini.
 */
@SuppressWarnings("serial")
public class ConfigDialog extends javax.swing.JDialog {
	/**
     * Creates new form ConfigDialog
     */
    public ConfigDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {

        labelHost = new javax.swing.JLabel("host");
        labelPort = new javax.swing.JLabel("port");
        labelListen = new javax.swing.JLabel("listen");
        labelDirectory = new javax.swing.JLabel("directory");
        txtHost = new javax.swing.JTextField(Main.config.host, 20);
        // Ports are ints in Main.config and shown here as decimal text; parsePort turns the text
        // back into an int on OK.
        txtPort = new javax.swing.JTextField(String.valueOf(Main.config.port), 20);
        txtListen = new javax.swing.JTextField(String.valueOf(Main.config.listen), 20);
        txtDirectory = new javax.swing.JTextField(Main.config.directory, 20);
        btnOK = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // The title-bar close disposes the dialog, while both buttons only hide it with
        // setVisible(false).
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("FileSender - 設定");
        setResizable(false);

        btnOK.setText("OK");
        btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });

        // ConfigTest finds this button and OK by their exact text, so changing either label breaks
        // those tests.
        btnCancel.setText("キャンセル");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setVisible(false);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // GroupLayout adds each component to the content pane when it is first placed in a group,
        // so the fields enter the pane in the order host, port, listen, directory, and ConfigTest
        // fills them by that index. The outer TRAILING group right-aligns the OK and Cancel pair
        // under the wider rows of labels and fields.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(labelHost)
                    .addComponent(labelPort)
                    .addComponent(labelListen)
                    .addComponent(labelDirectory))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(txtHost)
                    .addComponent(txtPort)
                    .addComponent(txtListen)
                    .addComponent(txtDirectory)))
            .addGroup(layout.createSequentialGroup()
                .addComponent(btnOK)
                .addComponent(btnCancel))
        );
        // Each BASELINE row keeps a label level with its field's text, and the rows stack in the
        // same order as the columns above.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(labelHost)
                .addComponent(txtHost))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(labelPort)
                .addComponent(txtPort))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(labelListen)
                .addComponent(txtListen))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(labelDirectory)
                .addComponent(txtDirectory))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(btnOK)
                .addComponent(btnCancel))
        );

        // getSize below gives a usable size only after pack has applied the preferred size.
        pack();

        // Centered on the screen, as RecvDialog is.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        // Example: a 1920x1080 screen and a 300x200 dialog give (1620/2, 880/2) = (810, 440); a
        // dialog larger than the screen gets a negative offset.
        setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    }

    /**
     * Host and directory are stored exactly as typed, empty text included; only the ports are
     * checked.
     */
    private void btnOKActionPerformed(java.awt.event.ActionEvent evt) {
    	Main.config.host = txtHost.getText();
    	Main.config.port = parsePort(txtPort.getText(), Main.config.port);
    	Main.config.listen = parsePort(txtListen.getText(), Main.config.listen);
    	Main.config.directory = txtDirectory.getText();
    	setVisible(false);
    }

    // A text that is not a number keeps the old port.
    private static int parsePort(String text, int old) {
    	try {
    		// Integer.parseInt allows a sign but no spaces and checks no port range: "x1", "" and
    		// " 80" all return old, while "-5" or "70000" is returned as given.
    		return Integer.parseInt(text);
    	} catch (NumberFormatException e) {
    		return old;
    	}
    }

    // Variables declaration
    private javax.swing.JButton btnOK;
    private javax.swing.JButton btnCancel;
    private javax.swing.JLabel labelHost;
    private javax.swing.JLabel labelPort;
    private javax.swing.JLabel labelListen;
    private javax.swing.JLabel labelDirectory;
    private javax.swing.JTextField txtHost;
    private javax.swing.JTextField txtPort;
    private javax.swing.JTextField txtListen;
    private javax.swing.JTextField txtDirectory;
    // End of variables declaration
}
