/*
 * Modal About dialog of the application: shows the title, version, vendor, homepage and
 * description read from the resource map, and a Close button bound to the closeAboutBox action.
 */
package fr.cydevex.view;

import fr.cydevex.main.FDApp;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;

/**
 * The about box class.
 */
public class FDAboutBox extends JDialog {

	/**
	 * Constructor of the class.
	 * @param parent the main frame
	 */
	public FDAboutBox(Frame parent) {
		super(parent, true);
		initComponents();
	}

	/**
	 * Closes the dialog.
	 */
	@Action
	public void closeAboutBox() {
		dispose();
	}

	/**
	 * Creates the labels and the Close button; each setName value is also the prefix of that
	 * component's resource keys.
	 */
	private void initComponents() {
		ResourceMap resourceMap = FDApp.getApplication().getContext().getResourceMap(FDAboutBox.class);
		ActionMap actionMap = FDApp.getApplication().getContext().getActionMap(FDAboutBox.class, this);

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setName("aboutBox"); // NOI18N
		setTitle(resourceMap.getString("title")); // NOI18N

		JPanel _panel = new JPanel(new GridLayout(0, 2, 10, 4));
		_panel.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
		String[] _keys = { "title", "version", "vendor", "homepage", "description" };
		for (String _key : _keys) {
			JLabel _label = new JLabel(resourceMap.getString(_key + "Label.text")); // NOI18N
			_label.setName(_key + "Label"); // NOI18N
			JLabel _value = new JLabel(resourceMap.getString("Application." + _key)); // NOI18N
			_value.setName(_key + "ValueLabel"); // NOI18N
			_panel.add(_label);
			_panel.add(_value);
		}

		closeButton = new JButton();
		closeButton.setAction(actionMap.get("closeAboutBox")); // NOI18N
		closeButton.setName("closeButton"); // NOI18N
		_panel.add(closeButton);
		getRootPane().setDefaultButton(closeButton);

		getContentPane().add(_panel);
		pack();
	}

	private JButton closeButton;
}
