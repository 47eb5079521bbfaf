#!/usr/bin/env python3
# Makes a group's trace of a threshold mix's rounds and its solution, alice's friends.
# Usage: python3 genMix.py SOLUTION_FILE ROUNDS_FILE
import random
import sys

USERS = ["user%d" % i for i in range(100)]
ROUNDS = 500
BATCH = 10


def main(solution_file, rounds_file):
	friends = random.sample(USERS, random.randint(3, 5))
	with open(rounds_file, "w") as rounds:
		for _ in range(ROUNDS):
			messages = [(random.choice(USERS), random.choice(USERS))
					for _ in range(BATCH)]
			if random.random() < 1 / 3:
				messages[0] = ("alice", random.choice(friends))
			# the observer sees who sends and who receives, each sorted
			senders = sorted(sender for sender, _ in messages)
			receivers = sorted(receiver for _, receiver in messages)
			rounds.write(" ".join(senders) + " -> " + " ".join(receivers) + "\n")
	with open(solution_file, "w") as solution:
		solution.write(" ".join(sorted(friends)) + "\n")


if __name__ == "__main__":
	main(sys.argv[1], sys.argv[2])
