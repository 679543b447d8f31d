/*
 * Paints the label, then draws a line at y 2 from x 2 to the width minus 4 (2 to 96 on a 100-pixel
 * label). setRoute stores the flag that paint checks.
 */
package br.com.elvodor.flexapi.apps;

import java.awt.Graphics;

import javax.swing.JLabel;

public class JLabelLine extends JLabel
	{			
		private boolean sent;
		
		public void paint( Graphics graphics )
			{
				super.paint(graphics);				
				if (sent)
				{
					graphics.drawLine(2,2,getWidth() - 4,2);
				}
				else
					{
						graphics.drawLine(2,2,getWidth() - 4,2);
					}
			}
		
		public void setRoute(boolean sent)
			{
				this.sent = sent;
			}
	}
