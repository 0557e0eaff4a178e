/*
 * Asks the user whether to take an offered file. The dialog shows the caller's info text and
 * records whether Accept or Deny was pressed. The caller makes it modal and calls
 * setVisible(true), which blocks until one button hides it or the window is closed. After that,
 * isAccept reports the choice. The dialog holds no other state, so one instance serves one offer.
 */
package filesender;

import java.awt.Dimension;
import java.awt.Toolkit;

@SuppressWarnings("serial")
public class RecvDialog extends javax.swing.JDialog {
	/**
	 * Text from the caller, such as name and size, shown in labelFile.
	 */
	private String info = null;
	/**
	 * Starts false, so closing the dialog by its frame counts as a refusal.
	 */
	private boolean isAccept = false;

	/**
     * Creates new form RecvDialog
     */
    public RecvDialog(java.awt.Frame parent, boolean modal, String info) {
        // With modal true, setVisible(true) does not return until the dialog is hidden, which is
        // what lets the caller read the choice right after.
        super(parent, modal);
    	// Must be set before initComponents, which copies it into labelFile.
    	this.info = info;
        initComponents();
    }

    // ダイアログによる受信の可否
    public boolean isAccept() {
    	// Meaningful only after the modal dialog has been hidden.
    	return isAccept;
    }

    private void initComponents() {

        btnAccept = new javax.swing.JButton();
        btnDeny = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        labelFile = new javax.swing.JLabel();

        // Disposing on close leaves isAccept at false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("FileSender - ファイルの受信");
        setResizable(false);

        btnAccept.setText("承諾");
        btnAccept.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAcceptActionPerformed(evt);
            }
        });

        btnDeny.setText("拒否");
        btnDeny.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDenyActionPerformed(evt);
            }
        });

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getSize()+2f));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel1.setText("このファイルを受信しますか？");

        // Keeps the label's existing style bits, adds bold, and enlarges the font by two points.
        labelFile.setFont(labelFile.getFont().deriveFont(labelFile.getFont().getStyle() | java.awt.Font.BOLD, labelFile.getFont().getSize()+2));
        labelFile.setText(info);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Buttons sit at the trailing edge. The file label and the question each take the full
        // width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(btnAccept)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnDeny)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(labelFile, javax.swing.GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)
                        .addGap(17, 17, 17))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 286, Short.MAX_VALUE)
                        .addContainerGap()))
            )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(labelFile, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnAccept)
                    .addComponent(btnDeny))
                .addContainerGap())
        );

        pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        // Centers the packed dialog on the screen, the same way the main window is placed.
        setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

    }

    private void btnAcceptActionPerformed(java.awt.event.ActionEvent evt) {
    	// The flag is set before hiding, because hiding releases the blocked caller, which reads
    	// it at once.
    	isAccept = true;
    	setVisible(false);
    }

    private void btnDenyActionPerformed(java.awt.event.ActionEvent evt) {
    	// Sets the flag explicitly, so Deny always reports a refusal.
    	isAccept = false;
    	setVisible(false);
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnAccept;
    private javax.swing.JButton btnDeny;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel labelFile;
    // End of variables declaration
}
