/*
 * Draws a fax cover sheet into a one-bit black-and-white image of fixed pixel size. The
 * constructor or the setters store the sender, recipient, subject, comment and page-count values
 * plus four check-box flags. getCoverImage then repaints the whole sheet from those values onto
 * the same image each time it is called. The layout is computed from the width: a title, ruled
 * two-column rows of labels and values, a row of check boxes drawn from template images, and
 * wrapped comments.
 */
package jet.report.fax;

import com.mirevo.util.JRLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import jet.ReportEnv;

class CoverImage
{
	/**
	 * Default page size in pixels. drawCover derives every margin, column and font size from these
	 * two values.
	 */
	private int width = 1728;
	private int height = 2387;
	private int totalPages;
	/**
	 * Stays 1, so the scaled fill area equals the full image.
	 */
	private double scale = 1;
	private Image coverImage = null;
	private String from = "";
	private String to = "";
	private String faxNumber = "";
	private String phone = "";
	private String date = "";
	private String re = "";
	private String company = "";
	private String comments = "";
	private boolean urgent = false;
	private boolean forReview = false;
	private boolean forComment = false;
	private boolean pleaseReply = false;
	private String nameFont = "SansSerif";
	private String valueFont = "SansSerif";
	private String commentsFont = "Monospaced";

	public CoverImage(){
		// TYPE_BYTE_BINARY stores one bit per pixel, so everything drawn ends up black or white.
		coverImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
	}

	public CoverImage(String faxNumber, String from, String to, String company, String phone, String sendTime, String re, String comments, boolean urgent, boolean review, boolean comment, boolean reply, int pages){
		this();
		// A null argument leaves the field at its "" default. The setters below store whatever
		// they are given, including null.
		if (faxNumber != null)
			this.faxNumber = faxNumber;
		if (from != null)
			this.from = from;
		if (to != null)
			this.to = to;
		if (company != null)
			this.company = company;
		if (phone != null)
			this.phone = phone;
		if (sendTime != null)
			this.date = sendTime;
		if (re != null)
			this.re = re;
		if (comments != null)
			this.comments = comments;
		this.urgent = urgent;
		this.forReview = review;
		this.forComment = comment;
		this.pleaseReply = reply;
		this.totalPages = pages;
	}

	public void setCompany(String company){
		this.company = company;
	}

	public void setFrom(String from){
		this.from = from;
	}

	public void setTo(String to){
		this.to = to;
	}

	public void setFaxNmu(String faxNumber){
		this.faxNumber = faxNumber;
	}

	public void setPhone(String phone){
		this.phone = phone;
	}

	public void setComments(String comments){
		this.comments = comments;
	}

	public void setDate(String date){
		this.date = date;
	}

	public void setRe(String re){
		this.re = re;
	}

	public void setTotalPage(int totalPage){
		this.totalPages = totalPage;
	}

	public void setNameFont(String nameFont){
		this.nameFont = nameFont;
	}

	public void setValueFont(String valueFont){
		this.valueFont =  valueFont;
	}

	public void setCommentsFont(String commentsFont){
		this.commentsFont = commentsFont;
	}

	/**
	 * Each call repaints the shared image from the current field values and returns that same
	 * Image object.
	 */
	public Image getCoverImage(){
		drawCover();
		return coverImage;
	}

	private void drawCover(){
		// For width 1728: mL = 172 and mR = 1728 - 344 = 1384. The column lefts become cL = 172 +
		// 173 = 345, cM = 345 + 461 = 806, cR = 806 + 153 = 959 and cT = 172 + 197 = 369.
		int mL = width/10; // margin left
		int mR = width - 2*(width/10); // content width between the margins

		int cL = mL + mR/8; // column left
		int cM = cL + mR/3; // column middle
		int cR = cM + mR/9; // column right
		int cT = mL + mR/7; // company column left

		// 2387 / 6 = 397, but the cap below lowers it to 200.
		int topMar = height/6; // top margin

		int s_w = (int)(width * scale);
		int s_h = (int)(height * scale);

		Graphics2D g2 = (Graphics2D)coverImage.getGraphics();
		g2.setColor(Color.white);
		// The page is cleared to white before drawing, because the image is reused across calls.
		g2.fillRect(0, 0, s_w, s_h);
		g2.setColor(Color.black);
		g2.scale(scale, scale);
		// 1384 / 33.0f is about 41.9, which truncates to 41. Labels and values use 41 and the
		// title uses 205.
		int fontSize = (int)(mR/(15 * 2.2f));
		Font id_f = new Font(nameFont, Font.BOLD, fontSize); // labels
		Font val_f = new Font(valueFont, Font.PLAIN, fontSize);  // values
		Font the_f = new Font(nameFont, Font.BOLD, fontSize * 5);  // title

		int pointLX = mL;
		int pointLY = topMar;
		if (pointLY > 200)
			pointLY = 200;
		// With the 200 cap, the title baseline is 200 + 246 = 446. The first row's baseline then
		// lands 123 lower, at 569.
		pointLY = pointLY + 6 * fontSize;
		g2.setFont(the_f);
		// The title starts at half the left margin, x = 86, to the left of the labels.
		g2.drawString("Fax", (int)(0.5 * pointLX), pointLY);
		pointLY += 3 * fontSize;
		g2.setFont(id_f);
		g2.drawString("To:", pointLX, pointLY);
		pointLX = cL;
		g2.setFont(val_f);
		g2.drawString(to, pointLX, pointLY);
		pointLX = cM;
		g2.setFont(id_f);
		g2.drawString("From:", pointLX, pointLY);
		pointLX = cR;
		g2.setFont(val_f);
		g2.drawString(from, pointLX, pointLY);

		// Each row draws its rule fontSize/3 (13) below the baseline. The next baseline sits
		// 2*fontSize (82) below that rule.
		pointLY += fontSize/3;
		g2.drawLine(mL, pointLY, mL + mR, pointLY);
		pointLY += 2 * fontSize;
		pointLX = mL;
		g2.setFont(id_f);
		g2.drawString("Fax:", pointLX, pointLY);
		pointLX = cL;
		g2.setFont(val_f);
		g2.drawString(faxNumber, pointLX, pointLY);
		pointLX = cM;
		g2.setFont(id_f);
		g2.drawString("Phone:", pointLX, pointLY);
		pointLX = cR;
		g2.setFont(val_f);
		g2.drawString(phone, pointLX, pointLY);

		pointLY += fontSize/3;
		g2.drawLine(mL, pointLY, mL + mR, pointLY);
		pointLY += 2 * fontSize;
		pointLX = mL;
		g2.setFont(id_f);
		g2.drawString("Date:", pointLX, pointLY);
		pointLX = cL;
		g2.setFont(val_f);
		g2.drawString(date, pointLX, pointLY);
		pointLX = cM;
		g2.setFont(id_f);
		g2.drawString("Pages:", pointLX, pointLY);
		pointLX = cR;
		g2.setFont(val_f);
		g2.drawString(String.valueOf(totalPages), pointLX, pointLY);

		pointLY += fontSize/3;
		g2.drawLine(mL, pointLY, mL + mR, pointLY);
		pointLY += 2 * fontSize;
		pointLX = mL;
		g2.setFont(id_f);
		g2.drawString("Company:", pointLX, pointLY);
		// Company uses its own value column, cT, because this row has no second pair.
		pointLX = cT;
		g2.setFont(val_f);
		g2.drawString(company, pointLX, pointLY);

		pointLY += fontSize/3;
		g2.drawLine(mL, pointLY, mL + mR, pointLY);
		pointLY += 2 * fontSize;
		pointLX = mL;
		g2.setFont(id_f);
		g2.drawString("Re:", pointLX, pointLY);
		pointLX = cL;
		g2.setFont(val_f);
		g2.drawString(re, pointLX, pointLY);

		pointLY += fontSize/3;
		g2.drawLine(mL, pointLY, mL + mR, pointLY);
		pointLY += 2 * fontSize;
		pointLX = mL;

		// With fontSize 41, checkWidth is 41 - 8 = 33. That size is used for the check-box labels
		// and the comment text.
		int checkWidth = fontSize - fontSize/5;
		g2.setFont(new Font("Monospaced", Font.BOLD, checkWidth));

		try{
			Image img_check = new ImageIcon(ReportEnv.templatePath + "check.jpg").getImage();
			Image img_uncheck = new ImageIcon(ReportEnv.templatePath + "uncheck.jpg").getImage();

			// d = 33 - 6 = 27 is the drop from the row line to each label baseline. Each box image
			// goes about 6 pixels below the row line.
			int d = checkWidth - checkWidth/5;
			if(urgent)
				g2.drawImage(img_check, pointLX, (int)(pointLY + 0.2 * checkWidth), null);
			else
				g2.drawImage(img_uncheck, pointLX, (int)(pointLY + 0.2 * checkWidth), null);
			pointLX += checkWidth;
			g2.drawString("Urgent", pointLX, pointLY + d);
			// The gaps after each label are fixed multiples: 8*33 = 264 after Urgent, 13*27 = 351
			// after For Review and 15*27 = 405 after Please Comment.
			pointLX += 8 * checkWidth;

			if(forReview)
				g2.drawImage(img_check, pointLX, (int)(pointLY + 0.2 * checkWidth), null);
			else
				g2.drawImage(img_uncheck, pointLX, (int)(pointLY + 0.2 * checkWidth), null);
			pointLX += checkWidth;
			g2.drawString("For Review", pointLX, pointLY + d);
			pointLX += 13 * d;

			if(forComment)
				g2.drawImage(img_check, pointLX, (int)(pointLY + 0.2 * checkWidth), null);
			else
				g2.drawImage(img_uncheck, pointLX, (int)(pointLY + 0.2 * checkWidth), null);
			pointLX += checkWidth;
			g2.drawString("Please Comment", pointLX, pointLY + d);
			pointLX += 15 * d;
			
			if(pleaseReply)
				g2.drawImage(img_check, pointLX, (int)(pointLY + 0.2 * checkWidth), null);
			else
				g2.drawImage(img_uncheck, pointLX, (int)(pointLY + 0.2 * checkWidth), null);
			pointLX += checkWidth;
			g2.drawString("Please Reply", pointLX, pointLY + d);

			pointLY += 2 * checkWidth;
			g2.drawLine(mL, pointLY, mL + mR, pointLY);
			
			img_check = null;
		}catch(NullPointerException npe){
			if(JRLog.isError(2))
			JRLog.error(2, npe);
		}

		pointLY += 2 * checkWidth;
		pointLX = mL;
		g2.setFont(id_f);
		g2.drawString("Comments:", pointLX, pointLY);

		pointLY += 2 * checkWidth;
		// Comments longer than 20 characters are drawn one point smaller, for example 32 instead
		// of 33.
		if(comments.length() > 20)
			checkWidth--;
		g2.setFont(new Font(commentsFont, Font.PLAIN, checkWidth));
		// GraphicTool receives the text together with the space from the left margin to the right
		// edge, 1728 - 172 = 1556 pixels.
		new GraphicTool().renderString(g2, comments, pointLX, pointLY, width - pointLX);

		

		g2.setColor(Color.gray);
		pointLX = width - checkWidth * 15;
		pointLY = height - checkWidth * 3;
		
	}
}
